package net.lornero.simpleMod.network.messages;

import java.util.function.Supplier;

import net.lornero.simpleMod.logic.AlarmsControllerEdits;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Packet sent from the client to the server when the operator saves the
 * Alarm Control Configuration Menu.
 *
 * The configuration is applied on the server via
 * {@link AlarmsControllerEdits#applySetup}.
 *
 * <p>Direction: client -> server</p>
 *
 * @param pos            the position of the Alarm Controller being configured
 * @param alarmName      target linked alarm name
 * @param flashSpeed     flash speed to apply
 * @param selectedSound  sound ID to apply
 * @param volume         volume to apply
 * @param soundPhysics   muffled/through-wall setting to apply
 * @param range          range to apply
 * @param loop           sound repeat setting to apply
 */
public record UpdateAlarmControlPacket(BlockPos pos, String alarmName, float flashSpeed, String selectedSound, float volume, boolean soundPhysics, int range, boolean loop) {

    /**
     * Maximum encoded length for a textual config field.
     */
    private static final int MAX_NAME_LEN = 32;
    /**
     * Sound ids get a larger bound than names. Encode and decode must use the same limit, or an id
     * that encodes fine can fail to read.
     */
    private static final int MAX_SOUND_LEN = 128;

    /**
     * Deserializes an {@code UpdateAlarmControlPacket} from the given buffer.
     *
     * <p><strong>Read order must match {@link #encode}.</strong></p>
     *
     * @param buf the incoming buffer
     * @return a fully populated {@code UpdateAlarmControlPacket}
     */
    public static UpdateAlarmControlPacket decode(FriendlyByteBuf buf) {
        // This read order is the wire format: position, name, flash speed, sound, volume, physics,
        // range, loop. Reordering one side without the other misreads every later field.
        BlockPos pos = buf.readBlockPos();
        String alarmName = buf.readUtf(MAX_NAME_LEN);
        float flashSpeed = buf.readFloat();
        String selectedSound = buf.readUtf(MAX_SOUND_LEN);
        float volume = buf.readFloat();
        boolean soundPhysics = buf.readBoolean();
        // Range travels as a VarInt, so it must be read with readVarInt to match writeVarInt in
        // encode; readInt would shift all later fields.
        int range = buf.readVarInt();
        boolean loop = buf.readBoolean();

        return new UpdateAlarmControlPacket(pos, alarmName, flashSpeed, selectedSound, volume, soundPhysics, range, loop);
    }

    private static final String DEFAULT_SOUND = "asterionalarms:alarm_buzzer";

    /**
     * Serializes this packet into the given buffer.
     *
     * <p>This serializer and the matching {@link #decode(FriendlyByteBuf)} constructor
     * must be kept in sync manually.</p>
     *
     * @param buf the buffer to write to
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeUtf(alarmName, MAX_NAME_LEN);
        buf.writeFloat(flashSpeed);
        buf.writeUtf(selectedSound, MAX_SOUND_LEN);
        buf.writeFloat(volume);
        buf.writeBoolean(soundPhysics);
        buf.writeVarInt(range);
        buf.writeBoolean(loop);
    }

    /**
     * Handles this packet on the server side by queuing
     * {@link AlarmsControllerEdits#applySetup} for the sending player.
     *
     * @param ctx the network context
     * @return {@code false} if not on the server side, {@code true} on successful enqueue
     */
    public boolean handle(Supplier<CustomPayloadEvent.Context> ctx) {
        CustomPayloadEvent.Context context = ctx.get();
        if (!context.isServerSide()) {
            return false;
        }

        ServerPlayer player = context.getSender();
        // The sender is captured now, but applySetup runs later on the server thread through
        // enqueueWork rather than on the network thread.
        context.enqueueWork(() -> AlarmsControllerEdits.applySetup(player, this));
        // The packet is marked handled as soon as the work is queued, whatever applySetup later
        // does.
        context.setPacketHandled(true);
        return true;
    }
}
