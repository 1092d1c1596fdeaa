// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu, drawn as a centred panel.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** Background, then widgets, then the labels drawn relative to the panel's corner. */
    @Override
    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        renderBg(gui, partialTick, mouseX, mouseY);
        super.render(gui, mouseX, mouseY, partialTick);
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(leftPos, topPos, 0);
        renderLabels(gui, mouseX, mouseY);
        gui.m_280168_().m_85849_();
    }

    protected abstract void renderBg(GuiGraphics gui, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics gui, int mouseX, int mouseY) {
        // Only the title, while the game also draws the player inventory title.
        gui.drawString(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
    }

    /** These menus have no slots, so there is no item tooltip to show. */
    protected void renderTooltip(GuiGraphics gui, int mouseX, int mouseY) {
    }

    /** Escape and the inventory key E (69) close the screen. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Key 69 is fixed here, while the game checks the player's bound inventory key.
        if (keyCode == 69) {
            onClose();
            return true;
        }
        return false;
    }

    /** Closing the player's menu also closes this screen. */
    @Override
    public void onClose() {
        minecraft.player.closeContainer();
    }
}
