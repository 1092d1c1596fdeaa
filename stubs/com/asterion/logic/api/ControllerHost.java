// Stand-in for the logic-controller SDK's ControllerHost: what a module sees of the controller it lives in.
package com.asterion.logic.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ControllerHost {
    Level level();

    BlockPos pos();

    /** This controller's instance of the module type, or null when it has none. */
    <M extends ControllerModule> M module(ModuleType<M> type);

    /** Saves the change and sends the controller's new state to clients. */
    void markChanged();
}
