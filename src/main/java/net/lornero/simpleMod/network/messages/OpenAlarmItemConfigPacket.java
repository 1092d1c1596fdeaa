/*
 * Client-to-server request with an empty body that makes the server open the alarm item config
 * menu. On the server thread, the handler checks the sender's main hand and then the off hand for
 * an AlarmBlockItem. It opens a menu built around that stack and writes which hand it came from
 * into the menu's extra data. If neither hand holds one, nothing happens.
 */
package net.lornero.simpleMod.network.messages;

import java.util.function.Supplier;

import net.lornero.simpleMod.items.AlarmBlockItem;
import net.lornero.simpleMod.world.menus.AlarmItemConfigMenu;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Sent by the client to open the alarm item config menu.
 * The server checks that the player is holding an AlarmBlockItem and then opens
 * the config menu bound to that stack.
 */
public record OpenAlarmItemConfigPacket()
{
    /**
     * Reads nothing, which matches the empty encode.
     */
    public static OpenAlarmItemConfigPacket decode(final FriendlyByteBuf buf)
    {
        return new OpenAlarmItemConfigPacket();
    }

    public void encode(final FriendlyByteBuf buf)
    {
        // No payload — the server uses the sender's own hand contents.
    }

    public boolean handle(final Supplier<CustomPayloadEvent.Context> ctx)
    {
        final CustomPayloadEvent.Context context = ctx.get();
        // A copy that arrives on the client is ignored and reported with false.
        if (!context.isServerSide()) return false;

        // The player and their hands are read inside enqueueWork, so they are touched on the
        // server main thread rather than the network thread.
        context.enqueueWork(() -> {
            final ServerPlayer player = context.getSender();
            if (player == null) return;

            final ItemStack mainHand = player.getMainHandItem();
            final ItemStack offHand = player.getOffhandItem();
            ItemStack stack = null;
            InteractionHand hand = InteractionHand.MAIN_HAND;

            // The main hand wins: if both hands hold alarm items, the off hand is never used and
            // hand stays MAIN_HAND.
            if (!mainHand.isEmpty() && mainHand.getItem() instanceof AlarmBlockItem) {
                stack = mainHand;
            } else if (!offHand.isEmpty() && offHand.getItem() instanceof AlarmBlockItem) {
                stack = offHand;
                hand = InteractionHand.OFF_HAND;
            }

            if (stack == null) return; // nothing to configure
            final ItemStack finalStack = stack;
            final InteractionHand finalHand = hand;

            // The lambda writes only the hand enum, so the extra data sent with the menu holds
            // that one value and nothing else.
            player.openMenu(new AlarmItemConfigMenuProvider(finalStack), buf -> {
                buf.writeEnum(finalHand);
            });
        });
        // Marked handled at once, even though the queued work runs later and may still find no
        // alarm item.
        context.setPacketHandled(true);
        return true;
    }

    /**
     * Supplies the fixed title and builds the server-side AlarmItemConfigMenu for the chosen stack
     * whenever openMenu asks for it.
     */
    private static class AlarmItemConfigMenuProvider implements MenuProvider
    {
        private final ItemStack stack;

        public AlarmItemConfigMenuProvider(final ItemStack stack)
        {
            this.stack = stack;
        }

        @Override
        public Component getDisplayName()
        {
            return Component.literal("Configure Alarm");
        }

        @Override
        public AbstractContainerMenu createMenu(final int containerId, final Inventory playerInventory, final Player player)
        {
            return new AlarmItemConfigMenu(containerId, playerInventory, stack);
        }
    }
}
