// Stand-in for Minecraft's GuiGraphics: records the strings and rectangles drawn, in screen coordinates.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;

import org.joml.Vector3f;

public class GuiGraphics {
    /** A drawn string; x, y and z are after the pose in effect when it was drawn. */
    public record DrawnString(String text, int x, int y, float z, int color, boolean shadow) {
    }

    /** A filled rectangle from (x1, y1) to (x2, y2), after the pose. */
    public record DrawnRect(int x1, int y1, int x2, int y2, float z, int color) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<DrawnString> strings = new ArrayList<>();
    private final List<DrawnRect> rects = new ArrayList<>();

    public List<DrawnString> strings() {
        return strings;
    }

    public List<DrawnRect> fills() {
        return rects;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** drawString(Font, String, ...): returns the x just past the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        // The text is only recorded with its transformed position; nothing is rendered, unlike
        // Minecraft, which draws the glyphs.
        Vector3f p = pose.last().transformPosition(new Vector3f(x, y, 0));
        strings.add(new DrawnString(text, Math.round(p.x), Math.round(p.y), p.z, color, shadow));
        return x + font.m_92895_(text);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text, x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        // Only the component's plain string is recorded, so its styling is dropped, where
        // Minecraft draws the formatted component.
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Vector3f a = pose.last().transformPosition(new Vector3f(x1, y1, 0));
        Vector3f b = pose.last().transformPosition(new Vector3f(x2, y2, 0));
        rects.add(new DrawnRect(Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y)), a.z, color));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        m_280509_(x1, y1, x2, y2, color);
    }
}
