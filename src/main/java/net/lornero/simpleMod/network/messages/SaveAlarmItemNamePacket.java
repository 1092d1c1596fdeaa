package net.lornero.simpleMod.network.messages;

import java.util.function.Supplier;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.items.AlarmBlockItem;
import net.lornero.simpleMod.world.menus.AlarmItemConfigMenu;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Sent from the client when the player saves the alarm item config menu. Sets the name
 * on the held alarm item after validating the open menu and the held item server-side.
 */
public record SaveAlarmItemNamePacket(String alarmName)
{
    /**
     * Enforced on both sides: decode rejects a longer string, and encode refuses to write one.
     */
    private static final int MAX_NAME_LEN = 32;

    public static SaveAlarmItemNamePacket decode(final FriendlyByteBuf buf)
    {
        return new SaveAlarmItemNamePacket(buf.readUtf(MAX_NAME_LEN));
    }

    public void encode(final FriendlyByteBuf buf)
    {
        buf.writeUtf(alarmName, MAX_NAME_LEN);
    }

    public boolean handle(final Supplier<CustomPayloadEvent.Context> ctx)
    {
        final CustomPayloadEvent.Context context = ctx.get();
        if (!context.isServerSide()) return false;
        context.enqueueWork(() -> {
            final ServerPlayer player = context.getSender();
            if (player == null) return;

            // The player must have a valid AlarmItemConfigMenu open and still hold an alarm
            // item matching the one the menu was opened for (same item and components).
            final AbstractContainerMenu containerMenu = player.containerMenu;
            if (!(containerMenu instanceof AlarmItemConfigMenu cfg)
                    || !cfg.stillValid(player)) {
                AlarmsMod.LOGGER.warn("Rejected SaveAlarmItemNamePacket from {}: no valid alarm item menu",
                        player.getGameProfile().getName());
                return;
            }

            final ItemStack main = player.getMainHandItem();
            final ItemStack off = player.getOffhandItem();
            ItemStack held = null;
            InteractionHand hand = null;
            // The hands are checked in the same order as OpenAlarmItemConfigPacket, so this finds
            // the stack the menu was opened for.
            if (!main.isEmpty() && main.getItem() instanceof AlarmBlockItem) {
                held = main; hand = InteractionHand.MAIN_HAND;
            } else if (!off.isEmpty() && off.getItem() instanceof AlarmBlockItem) {
                held = off; hand = InteractionHand.OFF_HAND;
            }
            // No alarm item held: this drops silently, without the warning logged for the other
            // rejections.
            if (held == null || hand == null) return;
            // Bind the packet to the stack the menu was opened for — reject if the
            // player swapped items between opening the menu and confirming.
            if (!ItemStack.isSameItemSameComponents(held, cfg.getAlarmItem())) {
                AlarmsMod.LOGGER.warn("Rejected SaveAlarmItemNamePacket from {}: held item changed",
                        player.getGameProfile().getName());
                return;
            }
            // A null name is stored as an empty string, and whitespace is trimmed, so "  Gate " is
            // saved as "Gate".
            AlarmBlockItem.setAlarmName(held, this.alarmName == null ? "" : this.alarmName.trim());
            // Writes the stack back into the same hand it was found in.
            player.setItemInHand(hand, held);
        });
        context.setPacketHandled(true);
        return true;
    }
}
