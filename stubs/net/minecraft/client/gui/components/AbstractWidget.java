// Stand-in for Minecraft's AbstractWidget: a rectangle on a screen that draws itself and takes input.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Has no visible or active flags, so every widget always draws and takes clicks, unlike the
 * game's.
 */
public abstract class AbstractWidget {
    int x;
    int y;
    int width;
    int height;
    Component message;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** getX */
    public int m_252754_() {
        return x;
    }

    /** getY */
    public int m_252907_() {
        return y;
    }

    /** getWidth */
    public int m_5711_() {
        return width;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        this.message = message;
    }

    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        m_88315_(gui, mouseX, mouseY, partialTick);
    }

    /** render */
    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        m_87963_(gui, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics gui, int mouseX, int mouseY, float partialTick);

    /** updateWidgetNarration */
    protected abstract void m_168797_(NarrationElementOutput narration);

    /** isMouseOver */
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public boolean isFocused() {
        return focused;
    }

    /** isFocused */
    public boolean m_93696_() {
        return isFocused();
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** setFocused */
    public void m_93692_(boolean focused) {
        setFocused(focused);
    }

    /** A left click inside the widget calls onClick and is taken. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // No click sound plays here, while the game's widget plays one before onClick.
        if (button != 0 || !m_5953_(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    protected void onClick(double mouseX, double mouseY) {
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Always false here, while the game's widget takes left-button drags and passes them to
        // onDrag.
        return false;
    }

    /** Releasing the left button calls onRelease. */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        m_7691_(mouseX, mouseY);
        return true;
    }

    /** onRelease */
    public void m_7691_(double mouseX, double mouseY) {
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean charTyped(char chr, int modifiers) {
        return false;
    }
}
