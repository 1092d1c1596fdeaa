// Stand-in for Minecraft's ServerLevel: the server's copy of a dimension, sending its block changes to clients.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    private final Set<BlockPos> changed = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    /** getServer */
    public MinecraftServer m_7654_() { return server; }

    @Override public GameRules getGameRules() { return server.getGameRules(); }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.level() == this) out.add(p);
        return out;
    }

    public ServerPlayer getPlayerByUUID(UUID id) {
        for (ServerPlayer p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public LevelLightEngine getLightEngine() { return lightEngine; }

    /** getChunkSource */
    public ServerChunkCache m_5518_() { return chunkSource; }

    /** As in the game, a block set also rechecks the light it emits. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!super.setBlock(pos, state, flags)) return false;
        lightEngine.checkBlock(pos);
        return true;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        markChanged(pos);
    }

    void markChanged(BlockPos pos) { changed.add(pos); }

    /** End of a server tick: each changed block, and its block entity's update packet, goes to the clients here. */
    public void broadcastChanges() {
        if (changed.isEmpty()) return;
        List<BlockPos> positions = new ArrayList<>(changed);
        changed.clear();
        // Unlike the game, which sends a block change only to players tracking that chunk, here
        // every player in this level with a client gets every changed block, however far away it
        // is.
        for (ServerPlayer player : players()) {
            Minecraft client = player.client();
            if (client == null) continue;
            for (BlockPos pos : positions) {
                BlockState state = getBlockState(pos);
                BlockEntity be = getBlockEntity(pos);
                ClientboundBlockEntityDataPacket packet = be == null ? null : be.getUpdatePacket();
                client.execute(() -> client.handleBlockUpdate(pos, state, packet));
            }
        }
    }
}
