// Stand-in for the logic-controller SDK's PageHost: what a controller page gets from the screen it is shown in.
package com.asterion.logic.api.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;

public interface PageHost extends ScreenContext {
    Font font();

    /** The page area, in screen coordinates; at least 300 x 300. */
    int pageLeft();

    int pageTop();

    int pageWidth();

    int pageHeight();

    /** Adds a widget of the page to the screen (drawn and given input while the page is shown). */
    <T extends AbstractWidget> T addPageWidget(T widget);
}
