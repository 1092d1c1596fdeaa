// Stand-in for Minecraft's ServerChunkCache: collects the blocks whose changes go to clients this tick.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** blockChanged */
    public void m_7174_(BlockPos pos) { level.markChanged(pos); }
}
