// Stand-in for Minecraft's LevelLightEngine: block light at a position, from the block's light emission.
package net.minecraft.world.level.lighting;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelLightEngine {
    private final Level level;
    private final Map<BlockPos, Integer> blockLight = new HashMap<>();

    public LevelLightEngine(Level level) {
        this.level = level;
    }

    /** Recomputes the block light emitted at pos. */
    public void checkBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Stores only this block's own emission, at once, with no spread to neighbours, unlike
        // Minecraft's engine, which propagates light outward.
        blockLight.put(pos, state.getBlock().getLightEmission(state, level, pos));
    }

    public int getBlockLight(BlockPos pos) { return blockLight.getOrDefault(pos, 0); }
}
