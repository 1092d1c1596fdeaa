// Stand-in for the logic-controller SDK's LogicNodeType: a kind of program node (fields, defaults, summary, action).
package com.asterion.logic.api;

import com.asterion.logic.graph.LogicContext;
import com.asterion.logic.graph.LogicNode;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

public final class LogicNodeType {
    public final String id;
    public final String name;
    public final LogicCategory category;
    /** The module the node acts on; the node is skipped in a controller without it. Null for none. */
    public final ModuleType<?> module;
    public final List<LogicField> fields;
    public final Consumer<LogicNode> defaults;
    public final Function<LogicNode, String> summary;
    public final BiConsumer<LogicContext, LogicNode> action;
    public final String description;

    private LogicNodeType(Builder b) {
        id = b.id;
        name = b.name;
        category = b.category;
        module = b.module;
        fields = b.fields;
        defaults = b.defaults;
        summary = b.summary;
        action = b.action;
        description = b.description;
    }

    public static Builder builder(String id, String name, LogicCategory category) {
        return new Builder(id, name, category);
    }

    /** The node's one-line summary, or "" without one. */
    public String summarize(LogicNode node) {
        return summary == null ? "" : summary.apply(node);
    }

    public static final class Builder {
        private final String id;
        private final String name;
        private final LogicCategory category;
        private ModuleType<?> module;
        private List<LogicField> fields = List.of();
        private Consumer<LogicNode> defaults = n -> {};
        private Function<LogicNode, String> summary;
        private BiConsumer<LogicContext, LogicNode> action;
        private String description = "";

        private Builder(String id, String name, LogicCategory category) {
            this.id = id;
            this.name = name;
            this.category = category;
        }

        public Builder module(ModuleType<?> module) { this.module = module; return this; }
        public Builder fields(LogicField... fields) { this.fields = List.of(fields); return this; }
        public Builder defaults(Consumer<LogicNode> defaults) { this.defaults = defaults; return this; }
        public Builder summary(Function<LogicNode, String> summary) { this.summary = summary; return this; }
        public Builder action(BiConsumer<LogicContext, LogicNode> action) { this.action = action; return this; }
        public Builder description(String description) { this.description = description; return this; }

        public LogicNodeType build() { return new LogicNodeType(this); }
    }
}
