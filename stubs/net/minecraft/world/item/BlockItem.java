// Stand-in for Minecraft's BlockItem: places its block where the player clicks.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override
    public InteractionResult useOn(BlockPlaceContext context) { return place(context); }

    /** Sets the block, lets the item apply its stack data, then the block's setPlacedBy; uses up one item. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(context);
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (state == null || !block.m_7898_(state, level, pos) || !level.setBlock(pos, state, Block.UPDATE_ALL)) {
            return InteractionResult.FAIL;
        }
        BlockState placed = level.getBlockState(pos);
        ItemStack stack = context.getItemInHand();
        m_7274_(pos, level, context.getPlayer(), stack, placed);
        placed.getBlock().m_6402_(level, pos, placed, context.getPlayer(), stack);
        // Always shrinks, even for creative players, whom the game spares; no place sound or game
        // event follows either.
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    /** updateCustomBlockEntityTag: the game copies a stack's block entity data here; stacks here carry none. */
    protected boolean m_7274_(BlockPos pos, Level level, Player player, ItemStack stack, BlockState state) {
        return false;
    }
}
