// Stand-in for the logic-controller SDK's ControllerPage: one tab of the controller screen.
package com.asterion.logic.api.client;

import net.minecraft.client.gui.GuiGraphics;

public interface ControllerPage {
    String title();

    /** Called each time the page is shown or the screen is rebuilt: add the page's widgets here. */
    void init();

    /** Drawn after the screen's widgets. */
    void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick);

    /** Input goes to the shown page first; true when the page took it. */
    default boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

    default boolean mouseScrolled(double mouseX, double mouseY, double delta) { return false; }

    default boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    default boolean charTyped(char chr, int modifiers) { return false; }

    /** While true, keys the page did not take are not used by the screen (so E or Escape do not close it). */
    default boolean capturesKeyboard() { return false; }

    /** Another tab is chosen. */
    default void onHidden() {}
}
