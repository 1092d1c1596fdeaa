// Stand-in for Minecraft's Blocks: the two plain blocks the host's world is made of.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /**
     * AIR is a plain full block here, not Minecraft's air block, which has no shape or collision.
     */
    public static final Block AIR = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block STONE = new Block(BlockBehaviour.Properties.m_284310_());

    private Blocks() {}
}
