// Stand-in for the logic-controller SDK's LogicPicker: the values offered for a node's picker field.
package com.asterion.logic.api.client;

import java.util.List;
import java.util.function.BiConsumer;

public interface LogicPicker {
    /** A button under the options; action gets the screen and the field's current value. */
    record Button(String label, BiConsumer<ScreenContext, String> action) {
    }

    List<String> options(ScreenContext ctx);

    String label(String value);

    /** ARGB. */
    int color(String value);

    List<Button> buttons();
}
