// Stand-in for Minecraft's BlockStateProperties: the shared FACING property.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /** FACING: all six directions. */
    public static final DirectionProperty f_61372_ = DirectionProperty.create("facing", Direction.values());

    private BlockStateProperties() {}
}
