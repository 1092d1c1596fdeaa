// Stand-in for the logic-controller SDK's LogicClientApi: the client registries (pages per module, pickers by id).
package com.asterion.logic.api.client;

import com.asterion.logic.api.ModuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class LogicClientApi {
    private static final Map<ModuleType<?>, List<Function<PageHost, ControllerPage>>> PAGES = new HashMap<>();
    private static final Map<String, LogicPicker> PICKERS = new HashMap<>();

    private LogicClientApi() {}

    /** Each controller screen of a controller holding the module gets a tab made by the factory. */
    public static void registerPage(ModuleType<?> module, Function<PageHost, ControllerPage> factory) {
        PAGES.computeIfAbsent(module, m -> new ArrayList<>()).add(factory);
    }

    public static List<Function<PageHost, ControllerPage>> pages(ModuleType<?> module) {
        return PAGES.getOrDefault(module, List.of());
    }

    /** Node fields made with LogicField.picker(label, id) use this picker. */
    public static void registerPicker(String id, LogicPicker picker) {
        PICKERS.put(id, picker);
    }

    public static LogicPicker picker(String id) {
        return PICKERS.get(id);
    }
}
