// Stand-in for the logic-controller SDK's program graph: the nodes of a controller, the four side nodes first.
package com.asterion.logic.graph;

import com.asterion.logic.api.LogicApi;
import com.asterion.logic.api.LogicNodeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

public final class LogicGraph {
    public static final int CAPACITY = 32;
    /** Nodes 0..3 are the input sides, in the order of ControllerCore.SIDES. */
    public static final int SIDE_COUNT = 4;

    private final LogicNode[] nodes = new LogicNode[CAPACITY];

    public LogicGraph() {
        clear();
    }

    /** Back to the four side nodes alone, nothing wired. */
    public void clear() {
        Arrays.fill(nodes, null);
        for (int s = 0; s < SIDE_COUNT; s++) nodes[s] = new LogicNode(s, LogicApi.SIDE, 10, 20 + s * 40);
    }

    public LogicNode side(int s) { return nodes[s]; }

    public LogicNode node(int id) { return id >= 0 && id < CAPACITY ? nodes[id] : null; }

    /** Every node, by id. */
    public List<LogicNode> nodes() {
        List<LogicNode> out = new ArrayList<>();
        for (LogicNode n : nodes) if (n != null) out.add(n);
        return out;
    }

    /** Adds a node of the type with its defaults; null when the program is full. */
    public LogicNode add(LogicNodeType type, int x, int y) {
        for (int id = SIDE_COUNT; id < CAPACITY; id++) {
            if (nodes[id] != null) continue;
            LogicNode node = new LogicNode(id, type, x, y);
            type.defaults.accept(node);
            nodes[id] = node;
            return node;
        }
        return null;
    }

    /** Output outIndex of node fromId now leads to node toId. */
    public void connect(int fromId, int outIndex, int toId) {
        LogicNode from = node(fromId);
        if (from != null && outIndex >= 0 && outIndex < from.next.length && node(toId) != null) from.next[outIndex] = toId;
    }

    /** Whether any side leads somewhere. */
    public boolean wired() {
        for (int s = 0; s < SIDE_COUNT; s++) if (node(nodes[s].next[0]) != null) return true;
        return false;
    }

    /** Each node under its id, its type by id. */
    public void save(CompoundTag tag) {
        for (LogicNode n : nodes()) {
            CompoundTag t = new CompoundTag();
            t.putString("type", n.type.id);
            t.putInt("x", n.x);
            t.putInt("y", n.y);
            t.putIntArray("next", n.next);
            t.putString("text", n.text);
            t.putBoolean("flag", n.flag);
            t.putFloat("number", n.number);
            tag.put(String.valueOf(n.id), t);
        }
    }

    /** Node types resolve through the aliases; nodes of unknown types are dropped. */
    public void load(CompoundTag tag) {
        clear();
        for (String key : tag.getAllKeys()) {
            int id;
            try {
                id = Integer.parseInt(key);
            } catch (NumberFormatException e) {
                continue;
            }
            CompoundTag t = tag.getCompound(key);
            LogicNodeType type = LogicApi.nodeType(t.getString("type"));
            if (type == null || id < 0 || id >= CAPACITY || (id < SIDE_COUNT) != (type == LogicApi.SIDE)) continue;
            LogicNode n = new LogicNode(id, type, t.getInt("x"), t.getInt("y"));
            int[] next = t.getIntArray("next");
            System.arraycopy(next, 0, n.next, 0, Math.min(next.length, n.next.length));
            n.text = t.getString("text");
            n.flag = t.getBoolean("flag");
            n.number = t.getFloat("number");
            nodes[id] = n;
        }
    }
}
