package net.lornero.simpleMod.world.menus;

import net.lornero.simpleMod.init.AlarmsModMenus;
import net.lornero.simpleMod.items.AlarmBlockItem;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the stack the menu was opened for and adds no slots, so the menu has no inventory of its
 * own.
 */
public class AlarmItemConfigMenu extends AbstractContainerMenu {
    private final ItemStack alarmItem;

    public AlarmItemConfigMenu(int id, Inventory inv, ItemStack alarmItem) {
        super(AlarmsModMenus.ALARM_ITEM_CONFIG_MENU.get(), id);
        this.alarmItem = alarmItem;
    }

    /**
     * The hand is the first value read, so the buffer must begin with it; the stack is the one the
     * client holds in that hand.
     */
    public AlarmItemConfigMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        super(AlarmsModMenus.ALARM_ITEM_CONFIG_MENU.get(), id);
        this.alarmItem = inv.f_35978_.m_21120_(extraData.m_130066_(InteractionHand.class));
    }

    public ItemStack getAlarmItem() {
        return alarmItem;
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player playerIn, int index) {
        // For a config menu without a traditional item inventory, we typically don't allow item moves.
        return ItemStack.f_41583_;
    }

    /**
     * && binds tighter than ||, so each hand's three checks form one group, and either hand alone
     * keeps the menu open.
     */
    @Override
    public boolean m_6875_(@NotNull Player player) {
        // Valid while a matching alarm item is held in the main hand or the offhand
        return !player.m_21205_().m_41619_() && player.m_21205_().m_41720_() instanceof AlarmBlockItem &&
                ItemStack.m_150942_(player.m_21205_(), this.alarmItem) ||
                !player.m_21206_().m_41619_() && player.m_21206_().m_41720_() instanceof AlarmBlockItem &&
                        ItemStack.m_150942_(player.m_21206_(), this.alarmItem);
    }
}
