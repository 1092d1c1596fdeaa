// Stand-in for the logic-controller SDK's LogicApi: the common registries (modules, node types, aliases, default wirings).
package com.asterion.logic.api;

import com.asterion.logic.controller.ControllerCore;
import com.asterion.logic.graph.LogicGraph;
import com.asterion.logic.graph.LogicNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

public final class LogicApi {
    private static final Map<String, LogicNodeType> TYPES = new LinkedHashMap<>();
    private static final Map<String, String> ALIASES = new HashMap<>();
    private static final Map<ModuleType<?>, List<DefaultWiring>> WIRINGS = new HashMap<>();
    private static final List<ModuleType<?>> MODULES = new ArrayList<>();

    /** The type of a program's four input side nodes (ids 0..3, see {@link ControllerCore#SIDES}). */
    public static final LogicNodeType SIDE = register(LogicNodeType.builder("asterionlogic:side", "Input",
                    new LogicCategory("Input", 0xFF707070))
            .summary(n -> ControllerCore.SIDES[n.id].name().toLowerCase(Locale.ROOT) + " side")
            .build());

    /** Fills a new controller's program; onSide and offSide are side nodes 0 and 1, host is the new controller. */
    @FunctionalInterface
    public interface DefaultWiring {
        void wire(LogicGraph graph, LogicNode onSide, LogicNode offSide, ControllerHost host);
    }

    private LogicApi() {}

    public static <M extends ControllerModule> ModuleType<M> registerModule(String id, Supplier<M> factory) {
        ModuleType<M> type = new ModuleType<>(id, factory);
        MODULES.add(type);
        return type;
    }

    public static List<ModuleType<?>> modules() { return List.copyOf(MODULES); }

    public static List<LogicNodeType> nodeTypes() { return List.copyOf(TYPES.values()); }

    public static LogicNodeType register(LogicNodeType type) {
        if (TYPES.putIfAbsent(type.id, type) != null) throw new IllegalStateException("Duplicate node type " + type.id);
        return type;
    }

    /** A saved program naming a node type by legacyName loads it as the type registered under id. */
    public static void alias(String legacyName, String id) {
        ALIASES.put(legacyName, id);
    }

    /** The node type registered under the id or an alias of it; null when unknown. */
    public static LogicNodeType nodeType(String idOrAlias) {
        return TYPES.get(ALIASES.getOrDefault(idOrAlias, idOrAlias));
    }

    public static void addDefaultWiring(ModuleType<?> module, DefaultWiring wiring) {
        WIRINGS.computeIfAbsent(module, m -> new ArrayList<>()).add(wiring);
    }

    public static List<DefaultWiring> defaultWirings(ModuleType<?> module) {
        return WIRINGS.getOrDefault(module, List.of());
    }
}
