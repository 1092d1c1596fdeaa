// Stand-in for Minecraft's Level: blocks, block entities, redstone signals and loaded chunks of one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceKey.createRegistryKey("dimension"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, int[]> signals = new HashMap<>();
    /** Unloaded chunks keep their block entities' saved form until they load again. */
    private final Map<Long, Map<BlockPos, CompoundTag>> unloadedChunks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }
    /** isClientSide */
    public boolean m_5776_() { return clientSide; }

    public ResourceKey<Level> dimension() { return dimension; }
    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }

    /**
     * A fixed set of registries is returned here, where Minecraft's level gives those of its own
     * server or client connection.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }

    public abstract GameRules getGameRules();

    public abstract MinecraftServer getServer();

    public abstract List<? extends Player> players();

    private static long chunkKey(BlockPos pos) {
        return ((long) (pos.getX() >> 4) << 32) | ((pos.getZ() >> 4) & 0xFFFFFFFFL);
    }

    public boolean isLoaded(BlockPos pos) { return !unloadedChunks.containsKey(chunkKey(pos)); }
    /** isLoaded */
    public boolean m_46749_(BlockPos pos) { return isLoaded(pos); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // A block in an unloaded chunk reads as air here, while Minecraft's server loads the chunk
        // to answer.
        return isLoaded(pos) ? blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()) : Blocks.AIR.defaultBlockState();
    }
    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) { return getBlockState(pos); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    /** getBlockEntity */
    public BlockEntity m_7702_(BlockPos pos) { return getBlockEntity(pos); }

    public Map<BlockPos, BlockState> blocks() { return blocks; }
    public List<BlockEntity> blockEntities() { return new ArrayList<>(blockEntities.values()); }

    /**
     * Sets a block as the game does: the old block's onRemove (server) or its block entity dropped (client), the
     * new block's entity created, then its onPlace (server), then a block update for clients.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.getBlock() == Blocks.AIR) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!clientSide) old.getBlock().onRemove(old, this, pos, state, false);
        else if (old.getBlock() != state.getBlock() && old.getBlock() instanceof EntityBlock) removeBlockEntity(pos);
        BlockEntity be = blockEntities.get(pos);
        if (be != null) be.setBlockState(state);
        else if (state.getBlock() instanceof EntityBlock entityBlock) {
            be = entityBlock.m_142194_(pos, state);
            if (be != null) addBlockEntity(be);
        }
        if (!clientSide) state.getBlock().m_6807_(state, this, pos, old, false);
        // Only UPDATE_CLIENTS is acted on, and sendBlockUpdated has an empty body, so nothing
        // reaches clients. Minecraft's server sends the change to the players tracking the chunk,
        // and with UPDATE_NEIGHBORS it also updates the neighbouring blocks, which never happens
        // here.
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }
    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) { return setBlockAndUpdate(pos, state); }

    public boolean removeBlock(BlockPos pos) { return setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()); }

    /** Adds a block entity to this level and runs its onLoad. */
    public void addBlockEntity(BlockEntity be) {
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** Tells clients that the block (and its block entity) at pos changed. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Runs every block entity's ticker, as the game does once per tick. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity be : blockEntities()) {
            if (be.isRemoved() || blockEntities.get(be.getBlockPos()) != be) continue;
            BlockState state = getBlockState(be.getBlockPos());
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                // The ticker is looked up anew on every tick here, while Minecraft gets it once,
                // when the block entity is added.
                BlockEntityTicker ticker = entityBlock.m_142354_(this, state, be.getType());
                if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
            }
        }
    }

    /** The redstone power (0..15) reaching pos from its neighbour on the given side. */
    public int getSignal(BlockPos pos, Direction side) {
        // Power comes from a stored table here, while Minecraft asks the neighbouring block for
        // its signal.
        int[] s = signals.get(pos);
        return s == null ? 0 : s[side.ordinal()];
    }

    /** Sets the power reaching pos from one side and tells the block, as a neighbour update does. */
    public void setSignal(BlockPos pos, Direction side, int power) {
        signals.computeIfAbsent(pos, p -> new int[6])[side.ordinal()] = power;
        BlockState state = getBlockState(pos);
        state.getBlock().neighborChanged(state, this, pos, Blocks.AIR, pos.relative(side), false);
    }

    /** Unloads the chunk holding pos: its block entities are saved, told and dropped until it loads again. */
    public void unloadChunk(BlockPos pos) {
        long key = chunkKey(pos);
        if (unloadedChunks.containsKey(key)) return;
        Map<BlockPos, CompoundTag> saved = new HashMap<>();
        for (BlockEntity be : blockEntities()) {
            if (chunkKey(be.getBlockPos()) != key) continue;
            saved.put(be.getBlockPos(), be.saveWithFullMetadata(registryAccess()));
            be.onChunkUnloaded();
            blockEntities.remove(be.getBlockPos());
            be.setRemoved();
        }
        unloadedChunks.put(key, saved);
    }

    public void loadChunk(BlockPos pos) {
        Map<BlockPos, CompoundTag> saved = unloadedChunks.remove(chunkKey(pos));
        if (saved == null) return;
        saved.forEach((p, tag) -> {
            BlockEntity be = BlockEntity.loadStatic(p, getBlockState(p), tag, registryAccess());
            if (be != null) addBlockEntity(be);
        });
    }
}
