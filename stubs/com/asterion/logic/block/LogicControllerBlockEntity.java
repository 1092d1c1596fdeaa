// Stand-in for the logic-controller SDK's LogicControllerBlockEntity: holds a controller's core, saves and syncs it.
package com.asterion.logic.block;

import com.asterion.logic.controller.ControllerCore;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class LogicControllerBlockEntity extends BlockEntity {
    private final ControllerCore core;

    /** The modules are those of the controller block in state. */
    public LogicControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        core = new ControllerCore(this, ((LogicControllerBlock) state.getBlock()).modules());
    }

    public ControllerCore core() { return core; }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        core.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        core.load(tag);
    }

    /** Clients get the whole saved form (handleUpdateTag and onDataPacket load it). */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, provider);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onLoad() {
        core.onLoad();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        core.onUnload();
    }

    @Override
    public void onChunkUnloaded() {
        core.onUnload();
    }
}
