// Stand-in for the logic-controller SDK's LogicField: one editable field of a node type.
package com.asterion.logic.api;

import java.util.List;

/**
 * A node field: a picker edits the node's text through the client picker registered under {@code picker};
 * a toggle or choice edits a flag ({@code index}: which one; the stand-in node has one, {@code flag});
 * a number edits {@code number} within min..max. Only picker fields are edited in the stand-in's screen.
 */
public record LogicField(String label, String picker, int index, float min, float max, float step, List<String> options) {
    public static LogicField picker(String label, String pickerId) {
        return new LogicField(label, pickerId, -1, 0, 0, 0, List.of());
    }

    public static LogicField toggle(int index, String onLabel, String offLabel) {
        return new LogicField(onLabel, null, index, 0, 0, 0, List.of(onLabel, offLabel));
    }

    public static LogicField choice(String label, int index, String... options) {
        return new LogicField(label, null, index, 0, 0, 0, List.of(options));
    }

    public static LogicField number(String label, float min, float max, float step) {
        return new LogicField(label, null, -1, min, max, step, List.of());
    }
}
