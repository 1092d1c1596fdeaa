// Stand-in for the logic-controller SDK's ControllerCore: a controller's modules, program, inputs and power logic.
package com.asterion.logic.controller;

import com.asterion.logic.api.ControllerHost;
import com.asterion.logic.api.ControllerModule;
import com.asterion.logic.api.LogicApi;
import com.asterion.logic.api.ModuleType;
import com.asterion.logic.block.LogicControllerBlock;
import com.asterion.logic.block.LogicControllerBlockEntity;
import com.asterion.logic.graph.LogicContext;
import com.asterion.logic.graph.LogicGraph;
import com.asterion.logic.graph.LogicNode;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class ControllerCore implements ControllerHost {
    /**
     * The four input sides, by side index: the signal coming from the neighbour on that face.
     * 0 = NORTH (the default wiring's ON side), 1 = SOUTH (its OFF side), 2 = EAST, 3 = WEST.
     */
    public static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};

    private final LogicControllerBlockEntity blockEntity;
    private final Map<ModuleType<?>, ControllerModule> modules = new LinkedHashMap<>();
    private final LogicGraph program = new LogicGraph();
    private boolean[] inputs = new boolean[SIDES.length];
    private boolean loaded;

    /** A new controller: one instance of each module type and the modules' default wiring. */
    public ControllerCore(LogicControllerBlockEntity blockEntity, ModuleType<?>[] types) {
        this.blockEntity = blockEntity;
        for (ModuleType<?> type : types) modules.put(type, type.create());
        for (ModuleType<?> type : types) {
            for (LogicApi.DefaultWiring wiring : LogicApi.defaultWirings(type)) {
                wiring.wire(program, program.side(0), program.side(1), this);
            }
        }
    }

    /** The core of a controller block entity; null for anything else. */
    public static ControllerCore of(BlockEntity be) {
        return be instanceof LogicControllerBlockEntity controller ? controller.core() : null;
    }

    @Override public Level level() { return blockEntity.getLevel(); }
    @Override public BlockPos pos() { return blockEntity.getBlockPos(); }
    public BlockEntity blockEntity() { return blockEntity; }
    public LogicGraph program() { return program; }
    public Set<ModuleType<?>> moduleTypes() { return modules.keySet(); }
    public Collection<ControllerModule> modules() { return modules.values(); }

    @Override
    @SuppressWarnings("unchecked")
    public <M extends ControllerModule> M module(ModuleType<M> type) {
        return (M) modules.get(type);
    }

    /** Saves, sets POWERED to whether a module is active (server) and sends the new state to clients. */
    @Override
    public void markChanged() {
        blockEntity.setChanged();
        Level level = level();
        if (level == null) return;
        BlockState state = level.getBlockState(pos());
        if (!level.isClientSide() && state.getBlock() instanceof LogicControllerBlock) {
            boolean active = modules.values().stream().anyMatch(ControllerModule::isActive);
            if (state.getValue(ControllerProps.POWERED) != active) {
                level.setBlockAndUpdate(pos(), state.setValue(ControllerProps.POWERED, active));
            }
        }
        level.sendBlockUpdated(pos(), state, state, Block.UPDATE_ALL);
    }

    /**
     * Reads the four sides. Without wiring, a change of "any side powered" goes to every module's classicPower.
     * Otherwise each side that rose runs its chain; when every side has fallen the modules reset to their setup.
     */
    public void updateInputs() {
        boolean[] now = new boolean[SIDES.length];
        for (int s = 0; s < SIDES.length; s++) now[s] = level().getSignal(pos(), SIDES[s]) > 0;
        boolean[] before = inputs;
        inputs = now;
        if (Arrays.equals(before, now)) return;
        if (!program.wired()) {
            if (any(before) != any(now)) {
                for (ControllerModule m : modules.values()) m.classicPower(any(now));
                applyAll();
            }
        } else {
            for (int s = 0; s < SIDES.length; s++) if (now[s] && !before[s]) run(s);
            if (any(before) && !any(now)) {
                for (ControllerModule m : modules.values()) m.resetToSetup();
                applyAll();
            }
        }
        markChanged();
    }

    /** Runs the chain wired from a side's node (following next[0], each node once), then applies every module. */
    public void run(int side) {
        LogicContext ctx = new LogicContext(this, side, inputs);
        boolean[] seen = new boolean[LogicGraph.CAPACITY];
        for (LogicNode n = program.node(program.side(side).next[0]); n != null && !seen[n.id]; n = program.node(n.next[0])) {
            seen[n.id] = true;
            if (n.type.action != null && (n.type.module == null || modules.containsKey(n.type.module))) {
                n.type.action.accept(ctx, n);
            }
        }
        applyAll();
    }

    private void applyAll() {
        for (ControllerModule m : modules.values()) m.apply(this);
    }

    private static boolean any(boolean[] sides) {
        for (boolean b : sides) if (b) return true;
        return false;
    }

    /** Each module under its own tag (its type id), the program, and the last inputs. */
    public void save(CompoundTag tag) {
        modules.forEach((type, m) -> {
            CompoundTag t = new CompoundTag();
            m.save(t);
            tag.put(type.id(), t);
        });
        CompoundTag p = new CompoundTag();
        program.save(p);
        tag.put("program", p);
        int[] in = new int[SIDES.length];
        for (int s = 0; s < in.length; s++) in[s] = inputs[s] ? 1 : 0;
        tag.putIntArray("inputs", in);
    }

    /** A save without a program (older than programs) loads with nothing wired. */
    public void load(CompoundTag tag) {
        modules.forEach((type, m) -> m.load(tag.getCompound(type.id()), tag));
        if (tag.contains("program")) program.load(tag.getCompound("program"));
        else program.clear();
        int[] in = tag.getIntArray("inputs");
        for (int s = 0; s < SIDES.length; s++) inputs[s] = s < in.length && in[s] != 0;
    }

    /** The block entity is in a loaded level (server side only). */
    public void onLoad() {
        if (loaded || level() == null || level().isClientSide()) return;
        loaded = true;
        for (ControllerModule m : modules.values()) m.onLoad(this);
    }

    /** The block entity goes: removed or its chunk unloaded. */
    public void onUnload() {
        if (!loaded) return;
        loaded = false;
        for (ControllerModule m : modules.values()) m.onUnload(this);
    }

    /** The block is broken (server side), before the block entity goes. */
    public void onBroken() {
        for (ControllerModule m : modules.values()) m.onBroken(this);
    }
}
