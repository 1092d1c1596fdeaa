// Stand-in for the logic-controller SDK's ScreenContext: the open controller screen as a picker or page sees it.
package com.asterion.logic.api.client;

import com.asterion.logic.controller.ControllerCore;

public interface ScreenContext {
    /** The controller shown (the client's copy); null once it is gone. */
    ControllerCore core();

    /** Shows a message for 60 ticks. Safe to call from any thread. */
    void toast(String message);

    /** Shows a message for the given number of client ticks. Safe to call from any thread. */
    void toast(String message, int ticks);
}
