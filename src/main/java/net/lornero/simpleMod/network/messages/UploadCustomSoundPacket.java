package net.lornero.simpleMod.network.messages;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.lornero.simpleMod.utils.CustomSoundUploads;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Packet sent from the client to the server to upload one chunk of a custom alarm sound.
 * Direction: client to server.
 * <p>
 * An audio file is split into fixed-size chunks and reassembled server-side by
 * {@link net.lornero.simpleMod.utils.CustomSoundUploads}.</p>
 *
 * @param fileName    sanitized base file name (no directory), e.g. "siren.ogg"
 * @param chunkIndex  zero-based index of this chunk
 * @param totalChunks total number of chunks for this upload
 * @param chunkData   raw bytes of this chunk
 */
public record UploadCustomSoundPacket(String fileName, int chunkIndex, int totalChunks, byte[] chunkData) {

    /** Bytes per chunk. */
    static final int CHUNK_SIZE = 8 * 1024;

    /** Absolute ceiling on the chunk count a player may declare for one upload. */
    static final int MAX_TOTAL_CHUNKS = 640;

    /**
     * Splits an audio file into ordered upload packets.
     *
     * @param fileName sanitized base file name
     * @param data     complete file bytes
     * @return ordered packets covering the whole file
     */
    public static List<UploadCustomSoundPacket> split(String fileName, byte[] data) {
        // This is ceiling division with a floor of 1, so an empty file still sends one empty
        // chunk; decode rejects totalChunks of 0. For example, 20000 bytes gives (20000+8191)/8192
        // = 3 chunks of 8192, 8192 and 3616 bytes.
        int total = Math.max(1, (data.length + CHUNK_SIZE - 1) / CHUNK_SIZE);
        ArrayList<UploadCustomSoundPacket> out = new ArrayList<>(total);
        for (int i = 0; i < total; i++) {
            int start = i * CHUNK_SIZE;
            int end = Math.min(start + CHUNK_SIZE, data.length);
            out.add(new UploadCustomSoundPacket(fileName, i, total, Arrays.copyOfRange(data, start, end)));
        }
        return out;
    }

    /**
     * Decodes a packet, validating the envelope fields — a malformed
     * {@code totalChunks}, {@code chunkIndex}, or chunk length throws
     * {@link DecoderException} instead of producing an inconsistent chunk or a huge allocation.
     */
    public static UploadCustomSoundPacket decode(FriendlyByteBuf buf) {
        // The 128 limit must match encode's writeUtf limit.
        String fileName = buf.readUtf(128);
        int chunkIndex = buf.readVarInt();
        int totalChunks = buf.readVarInt();
        int length = buf.readVarInt();

        // With 8192-byte chunks, 640 chunks caps one upload at 5,242,880 bytes. split does not
        // apply this cap, so larger files produce packets that decode rejects.
        if (totalChunks < 1 || totalChunks > MAX_TOTAL_CHUNKS) {
            throw new DecoderException("UploadCustomSoundPacket: totalChunks out of range: " + totalChunks);
        }
        if (chunkIndex < 0 || chunkIndex >= totalChunks) {
            throw new DecoderException(
                    "UploadCustomSoundPacket: chunkIndex out of range: " + chunkIndex + " (totalChunks=" + totalChunks + ")");
        }
        // Length is checked before allocating, so the array below is never larger than CHUNK_SIZE.
        // readBytes then needs that many bytes left in the buffer.
        if (length < 0 || length > CHUNK_SIZE) {
            throw new DecoderException("UploadCustomSoundPacket: chunk length out of range: " + length);
        }

        byte[] chunkData = new byte[length];
        buf.readBytes(chunkData);
        return new UploadCustomSoundPacket(fileName, chunkIndex, totalChunks, chunkData);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(fileName, 128);
        buf.writeVarInt(chunkIndex);
        buf.writeVarInt(totalChunks);
        buf.writeVarInt(chunkData.length);
        buf.writeBytes(chunkData);
    }

    /**
     * Handles the packet on the server side, delegating reassembly to
     * {@link CustomSoundUploads}.
     */
    public boolean handle(Supplier<CustomPayloadEvent.Context> ctx) {
        CustomPayloadEvent.Context context = ctx.get();
        if (!context.isServerSide()) {
            return false;
        }

        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // Chunks are passed on in arrival order. Ordering, duplicates and reassembly are left
            // to CustomSoundUploads.
            CustomSoundUploads.receiveChunk(player, fileName, chunkIndex, totalChunks, chunkData);
        });
        context.setPacketHandled(true);
        return true;
    }
}
