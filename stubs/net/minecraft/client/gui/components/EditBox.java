// Stand-in for Minecraft's EditBox (text field): typing, editing keys, max length, filter and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Unlike the game's text field, there is no selection, no clipboard or Ctrl word keys, no
 * horizontal scrolling, and no editable or visible check before input.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int textColor = 0xFFE0E0E0;
    private Consumer<String> responder;
    private Predicate<String> filter = text -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Cuts a longer value to the new length. */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    /** setMaxLength */
    public void m_94199_(int maxLength) {
        setMaxLength(maxLength);
    }

    /** Ignored when the filter refuses the text; otherwise cut to the max length with the cursor at the end. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    /** setValue */
    public void m_94144_(String text) {
        setValue(text);
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** setTextColor */
    public void m_94202_(int color) {
        setTextColor(color);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        setResponder(responder);
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private void edit(String newValue, int newCursor) {
        if (!filter.test(newValue)) return;
        value = newValue;
        cursor = newCursor;
        changed();
    }

    /** While focused, inserts a printable character at the cursor if it fits. */
    @Override
    public boolean charTyped(char chr, int modifiers) {
        if (!isFocused() || chr < ' ' || chr == 127 || chr == '\u00a7') return false;
        if (value.length() < maxLength) {
            edit(value.substring(0, cursor) + chr + value.substring(cursor), cursor + 1);
        }
        return true;
    }

    /** charTyped */
    public boolean m_5534_(char chr, int modifiers) {
        return charTyped(chr, modifiers);
    }

    /** While focused: Backspace, Delete, Left, Right, Home and End. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused()) return false;
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) edit(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
            }
            case 261 -> {
                if (cursor < value.length()) edit(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** keyPressed */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return keyPressed(keyCode, scanCode, modifiers);
    }

    /** A click puts the cursor at the clicked character. */
    @Override
    protected void onClick(double mouseX, double mouseY) {
        cursor = font.m_92834_(value, (int) mouseX - (x + 4)).length();
    }

    /**
     * The whole value is drawn with no cursor or selection and no clipping to the box width,
     * unlike the game's.
     */
    @Override
    protected void m_87963_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        gui.m_280509_(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        gui.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        gui.m_280056_(font, value, x + 4, y + (height - 8) / 2, textColor, true);
    }

    @Override
    protected void m_168797_(NarrationElementOutput narration) {
        narration.m_169146_(NarratedElementType.TITLE, message);
    }
}
