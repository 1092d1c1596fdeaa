package net.lornero.simpleMod.items;

import java.util.List;

import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.utils.AlarmRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Block item whose stack may carry an alarm name under "AlarmName". An absent key means the item
 * is unnamed.
 */
public class AlarmBlockItem extends BlockItem {

    private static final String ALARM_NAME_KEY = "AlarmName";


    public AlarmBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }



    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        return super.m_7203_(level, player, hand);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        String alarmName = getAlarmName(stack);
        if (!alarmName.isEmpty()) {
            tooltip.add(Component.m_237113_("Alarm Name: " + alarmName));
        }
        tooltip.add(Component.m_237113_("Press Shift + Right click to open Config menu"));
    }

    @Override
    public boolean m_142207_(@NotNull ItemStack stack, @NotNull Slot slot, @NotNull ClickAction action, @NotNull Player player) {
        // A secondary click onto another alarm item stacks only when both names are equal or both
        // are empty. Every other pairing returns true, so the default stacking never runs.
        if (action == ClickAction.SECONDARY) {
            ItemStack otherStack = slot.m_7993_();
            if (!otherStack.m_41619_() && otherStack.m_41720_() instanceof AlarmBlockItem) {
                String thisAlarmName = getAlarmName(stack);
                String otherAlarmName = getAlarmName(otherStack);
                if ((thisAlarmName.isEmpty() && !otherAlarmName.isEmpty())) {
                    // Prevent right-click stacking if this one has no name and the other does
                    return true; // Cancel stacking
                }
                if (!thisAlarmName.isEmpty() && !otherAlarmName.isEmpty()) {
                    if (!thisAlarmName.equals(otherAlarmName)) {
                        // Prevent stacking if names differ
                        return true; // Cancel stacking
                    }
                }if (!thisAlarmName.isEmpty() && otherAlarmName.isEmpty()) {
                    // Prevent right-click stacking if this one has name and the other does not
                    return true; // Cancel stacking
                }
            }
        }
        return super.m_142207_(stack, slot, action, player);
    }

    /**
     * Returns false for every old/new stack pair, so changing the held stack never plays the
     * re-equip animation.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return false;
    }

    /**
     * A missing tag or key yields "" rather than null, which is why callers test isEmpty(). Reading
     * creates no tag, so an unnamed stack still stacks with untagged ones.
     */
    public static String getAlarmName(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(ALARM_NAME_KEY) ? tag.m_128461_(ALARM_NAME_KEY) : "";
    }

    /**
     * A null or empty name removes the key instead of storing it (and a tag left empty with it),
     * so getAlarmName returns "" for an unnamed stack.
     */
    public static void setAlarmName(ItemStack stack, String name) {
        if (name == null || name.isEmpty()) stack.m_41749_(ALARM_NAME_KEY);
        else stack.m_41784_().m_128359_(ALARM_NAME_KEY, name);
    }

    @Override
    protected boolean m_7274_(@NotNull BlockPos pos, @NotNull Level level, @Nullable Player player, @NotNull ItemStack stack, @NotNull BlockState state) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof AlarmBlockEntity alarm) {
            final String alarmName = getAlarmName(stack);
            // An unnamed stack keeps whatever name the placed alarm already has.
            if (!alarmName.isEmpty()) {
                // The old name is read before the overwrite so the registry can move the alarm out
                // of its old bucket.
                final String oldName = alarm.alarmName;
                alarm.alarmName = alarmName;
                alarm.m_6596_();
                // The registry changes only when this side check passes and the name actually
                // differs.
                if (!level.m_5776_() && !oldName.equals(alarmName)) {
                    AlarmRegistry.update(level, pos, oldName, alarmName);
                }
            }
        }
        return super.m_7274_(pos, level, player, stack, state);
    }

    @Override
    public boolean m_142095_() {
        return true;
    }

}
