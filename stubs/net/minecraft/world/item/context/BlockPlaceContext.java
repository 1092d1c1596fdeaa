// Stand-in for Minecraft's BlockPlaceContext: where and how a player places a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final ItemStack stack;
    private final BlockHitResult hit;

    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.stack = stack;
        this.hit = hit;
    }

    public Level getLevel() { return level; }
    public Player getPlayer() { return player; }
    public ItemStack getItemInHand() { return stack; }

    /** getClickedFace */
    public Direction m_43719_() { return hit.getDirection(); }

    /** The block next to the clicked face, where the new block goes. */
    public BlockPos getClickedPos() { return hit.getBlockPos().relative(hit.getDirection()); }

    /**
     * Only air counts as room here, while in Minecraft any replaceable block, such as grass or
     * water, leaves room too.
     */
    public boolean canPlace() { return level.getBlockState(getClickedPos()).getBlock() == Blocks.AIR; }
}
