// Stand-in for the logic-controller SDK's LogicNode: one node of a controller program.
package com.asterion.logic.graph;

import com.asterion.logic.api.LogicNodeType;

import java.util.Arrays;
import java.util.Locale;

public final class LogicNode {
    public final int id;
    public final LogicNodeType type;
    public int x;
    public int y;
    /** The node ids each output leads to; -1 = unconnected. A run follows next[0]. */
    public final int[] next = new int[1];
    public String text = "";
    public boolean flag;
    public float number;

    public LogicNode(int id, LogicNodeType type, int x, int y) {
        this.id = id;
        this.type = type;
        this.x = x;
        this.y = y;
        Arrays.fill(next, -1);
    }

    /** A readable name for an id: "asterionalarms:alarm_buzzer" gives "Alarm Buzzer", "ns:custom/siren" "Siren". */
    public static String prettyId(String id) {
        if (id == null) return "";
        String name = id.substring(Math.max(id.lastIndexOf(':'), id.lastIndexOf('/')) + 1).replace('_', ' ');
        StringBuilder out = new StringBuilder();
        for (String word : name.split(" ")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return out.toString();
    }
}
