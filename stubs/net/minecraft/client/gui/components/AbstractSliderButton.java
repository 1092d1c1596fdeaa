// Stand-in for Minecraft's AbstractSliderButton: a 0..1 slider set by clicking and dragging.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Arrow keys do not move this slider, and releasing it plays no sound, unlike the game's slider.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    /** value, 0..1 */
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    /** updateMessage */
    protected abstract void m_5695_();

    /** applyValue */
    protected abstract void m_5697_();

    /** The value follows the mouse between x + 4 and x + width - 4; a change applies it, then updates the message. */
    private void setValueFromMouse(double mouseX) {
        double value = Math.max(0.0, Math.min(1.0, (mouseX - (x + 4)) / (width - 8)));
        if (value != f_93577_) {
            f_93577_ = value;
            m_5697_();
            m_5695_();
        }
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0) return false;
        setValueFromMouse(mouseX);
        return true;
    }

    /**
     * Flat fills stand in for the game's textured track and handle.
     */
    @Override
    protected void m_87963_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        gui.m_280509_(x, y, x + width, y + height, 0xFF000000);
        int handle = x + (int) (f_93577_ * (width - 8));
        gui.m_280509_(handle, y, handle + 8, y + height, 0xFFA0A0A0);
        String text = message.getString();
        gui.m_280056_(font, text, x + (width - font.m_92895_(text)) / 2, y + (height - 8) / 2, 0xFFFFFFFF, true);
    }

    @Override
    protected void m_168797_(NarrationElementOutput narration) {
        narration.m_169146_(NarratedElementType.TITLE, message);
    }
}
