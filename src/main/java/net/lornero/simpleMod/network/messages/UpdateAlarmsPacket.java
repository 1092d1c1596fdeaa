package net.lornero.simpleMod.network.messages;

import java.util.function.Supplier;

import net.lornero.simpleMod.logic.AlarmsControllerEdits;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Packet sent from the client to the server when the operator pushes the
 * "update" button in the Alarm Controller.
 *
 * <p>The server refreshes the alarms of the controller at {@code pos} via
 * {@link AlarmsControllerEdits#refreshAlarms}.
 */
public record UpdateAlarmsPacket(BlockPos pos) {

    /**
     * The position is the only field, and encode must write exactly this.
     */
    public static UpdateAlarmsPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        return new UpdateAlarmsPacket(pos);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
    }

    /**
     * Handles the packet on the server side by queuing the refresh in
     * {@link AlarmsControllerEdits}.
     */
    public boolean handle(Supplier<CustomPayloadEvent.Context> ctx) {
        CustomPayloadEvent.Context context = ctx.get();
        if (!context.isServerSide()) {
            return false;
        }

        ServerPlayer player = context.getSender();

        // The refresh is queued onto the server thread with the sender and the record's pos
        // captured at receipt.
        context.enqueueWork(() -> AlarmsControllerEdits.refreshAlarms(player, pos));
        context.setPacketHandled(true);
        return true;
    }
}
