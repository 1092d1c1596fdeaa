// Stand-in for the logic-controller SDK's ControllerModule: the per-controller state a mod plugs in, with its hooks.
package com.asterion.logic.api;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

public abstract class ControllerModule {
    /** One line of the controller screen's status column; color is ARGB. */
    public record StatusLine(String text, int color) {
    }

    /** moduleTag: this module's own tag (empty in saves older than it); controllerTag: the controller's whole tag. */
    public abstract void load(CompoundTag moduleTag, CompoundTag controllerTag);

    public abstract void save(CompoundTag moduleTag);

    /** Server side: the controller's block entity is in a loaded level. */
    public void onLoad(ControllerHost controller) {}

    /** Server side: the controller's block entity goes (removed or its chunk unloaded). */
    public void onUnload(ControllerHost controller) {}

    /** Server side: the controller block is broken, before its block entity goes. */
    public void onBroken(ControllerHost controller) {}

    /** Whether the controller shows as powered. */
    public boolean isActive() { return false; }

    /** A controller with nothing wired: any side powered or none. */
    public void classicPower(boolean powered) {}

    /** Every side has fallen: drop what the program's run changed. */
    public void resetToSetup() {}

    /** After a run, a reset or a classic power change: make the world follow the module's state. */
    public void apply(ControllerHost controller) {}

    public void describe(List<StatusLine> lines) {}
}
