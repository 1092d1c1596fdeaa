// Stand-in for the logic-controller SDK's ModuleType: a registered module id and the factory making its instances.
package com.asterion.logic.api;

import java.util.function.Supplier;

public final class ModuleType<M extends ControllerModule> {
    private final String id;
    private final Supplier<M> factory;

    ModuleType(String id, Supplier<M> factory) {
        this.id = id;
        this.factory = factory;
    }

    /** Also the key the module's data is saved under in the controller's tag. */
    public String id() { return id; }

    public M create() { return factory.get(); }

    @Override public String toString() { return id; }
}
