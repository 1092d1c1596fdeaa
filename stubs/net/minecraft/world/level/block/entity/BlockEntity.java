// Stand-in for Minecraft's BlockEntity: the per-block data the level keeps, saves and syncs to clients.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected boolean remove;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }
    public boolean isRemoved() { return remove; }

    /** getLevel */
    public Level m_58904_() { return level; }
    /** getBlockPos */
    public BlockPos m_58899_() { return worldPosition; }
    /** getBlockState */
    public BlockState m_58900_() { return blockState; }
    /** isRemoved */
    public boolean m_58901_() { return remove; }

    /** Marks the data as changed for the next save; the host saves every block entity, so there is nothing to mark. */
    public void setChanged() {
    }

    /** setChanged */
    public void m_6596_() { setChanged(); }

    public void setRemoved() { remove = true; }

    /** Forge: called once the block entity is in a loaded level. */
    public void onLoad() {}

    /** Forge: called when its chunk unloads, before setRemoved. */
    public void onChunkUnloaded() {}

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {}

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {}

    public CompoundTag getUpdateTag(HolderLookup.Provider provider) { return new CompoundTag(); }

    /** Forge: a client receiving the chunk gets the update tag here. */
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider provider) { loadAdditional(tag, provider); }

    /** The packet sent to clients on a block update, or null to send none. */
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return null; }

    /** Forge: a client receiving the update packet loads its tag. */
    public void onDataPacket(ClientboundBlockEntityDataPacket packet, HolderLookup.Provider provider) {
        loadAdditional(packet.getTag(), provider);
    }

    /** The whole saved form: id, position and the entity's own data. */
    public CompoundTag saveWithFullMetadata(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, provider);
        ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
        // An unregistered type is written as the text null here, where Minecraft throws.
        tag.putString("id", String.valueOf(id));
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    /** Creates a block entity from its saved form, before it is added to a level (so level is still null). */
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider provider) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        BlockEntityType<?> type = id == null ? null : BuiltInRegistries.BLOCK_ENTITY_TYPE.m_7745_(id);
        if (type == null) return null;
        BlockEntity be = type.create(pos, state);
        // An exception from loading propagates here, where Minecraft logs it and returns null.
        be.loadAdditional(tag, provider);
        return be;
    }
}
