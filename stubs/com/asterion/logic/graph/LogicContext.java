// Stand-in for the logic-controller SDK's node action context: the side that fired, every side's input, the modules.
package com.asterion.logic.graph;

import com.asterion.logic.api.ControllerModule;
import com.asterion.logic.api.ModuleType;
import com.asterion.logic.controller.ControllerCore;

public final class LogicContext {
    private final ControllerCore core;
    private final int side;
    private final boolean[] inputs;

    public LogicContext(ControllerCore core, int side, boolean[] inputs) {
        this.core = core;
        this.side = side;
        this.inputs = inputs.clone();
    }

    /** The side (0..3) whose rising signal started this run. */
    public int side() { return side; }

    /** Whether side s (0..3) has a signal now. */
    public boolean input(int s) { return inputs[s]; }

    public <M extends ControllerModule> M module(ModuleType<M> type) { return core.module(type); }
}
