// Stand-in for Minecraft's Item: the hooks the mod overrides, with the game's defaults.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    /**
     * The properties are ignored here, so nothing Minecraft reads from them, such as stack size,
     * takes effect.
     */
    public Item(Properties properties) {
    }

    /**
     * A block with no item gives null here, unlike Minecraft, which gives the air item.
     */
    public static Item byBlock(Block block) { return BY_BLOCK.get(block); }

    @Override public Item asItem() { return this; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    /** Using the item on a block; blocks items place their block. */
    public InteractionResult useOn(BlockPlaceContext context) { return InteractionResult.PASS; }

    /** use */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** appendHoverText */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** overrideStackedOnOther: true when the item handled the click itself. */
    public boolean m_142207_(ItemStack stack, Slot slot, ClickAction action, Player player) { return false; }

    /** Forge: whether swapping the held stack plays the re-equip animation. */
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !ItemStack.isSameItemSameComponents(oldStack, newStack);
    }

    /** canFitInsideContainerItems */
    public boolean m_142095_() { return true; }

    public static class Properties {
    }
}
