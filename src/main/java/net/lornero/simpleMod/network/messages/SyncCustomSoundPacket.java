package net.lornero.simpleMod.network.messages;

import io.netty.handler.codec.DecoderException;

import java.util.function.Supplier;

import net.lornero.simpleMod.client.CustomSoundPack;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

/**
 * Sent from server to client with one chunk of a custom sound file.
 *
 * <p>Chunk count, chunk index and chunk length are validated at decode time so a
 * malformed packet cannot make the client allocate an oversized buffer.</p>
 */
public record SyncCustomSoundPacket(String fileName, int chunkIndex, int totalChunks,
                                     boolean triggerReload, byte[] chunkData)
{
    /**
     * The largest chunk payload accepted. A 20000-byte file is sent as 3 chunks of 8192, 8192 and
     * 3616 bytes.
     */
    static final int CHUNK_SIZE = 8192;
    /** Maximum total chunks accepted for one file (5 MiB at CHUNK_SIZE). */
    static final int MAX_TOTAL_CHUNKS = 640;

    public static SyncCustomSoundPacket decode(final FriendlyByteBuf buf)
    {
        final String fileName = buf.readUtf(128);
        final int chunkIndex = buf.readVarInt();
        final int totalChunks = buf.readVarInt();
        final boolean triggerReload = buf.readBoolean();
        // The length is read first but only trusted after the range checks below, which all run
        // before the allocation.
        final int len = buf.readVarInt();

        // Bounds the file at 640 * 8192 = 5,242,880 bytes. At least one chunk is required, even
        // for an empty file.
        if (totalChunks < 1 || totalChunks > MAX_TOTAL_CHUNKS)
            throw new DecoderException(
                    "SyncCustomSoundPacket: totalChunks out of range: " + totalChunks);
        // Valid indices run from 0 to totalChunks - 1.
        if (chunkIndex < 0 || chunkIndex >= totalChunks)
            throw new DecoderException(
                    "SyncCustomSoundPacket: chunkIndex out of range: " + chunkIndex + " (totalChunks=" + totalChunks + ")");
        // A chunk larger than CHUNK_SIZE is malformed.
        if (len < 0 || len > CHUNK_SIZE)
            throw new DecoderException(
                    "SyncCustomSoundPacket: chunk length out of range: " + len);

        final byte[] chunkData = new byte[len];
        // Throws if fewer than len bytes remain in the buffer.
        buf.readBytes(chunkData);
        return new SyncCustomSoundPacket(fileName, chunkIndex, totalChunks, triggerReload, chunkData);
    }

    /**
     * No checks happen here; the sender must keep each chunk within CHUNK_SIZE and the indices
     * within range, or the client's decode throws.
     */
    public void encode(final FriendlyByteBuf buf)
    {
        buf.writeUtf(fileName, 128);
        buf.writeVarInt(chunkIndex);
        buf.writeVarInt(totalChunks);
        buf.writeBoolean(triggerReload);
        buf.writeVarInt(chunkData.length);
        buf.writeBytes(chunkData);
    }

    public boolean handle(final Supplier<CustomPayloadEvent.Context> ctx)
    {
        final CustomPayloadEvent.Context context = ctx.get();
        if (!context.isClientSide()) return false;
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CustomSoundPack.receiveChunk(fileName, chunkIndex, totalChunks, triggerReload, chunkData)));
        context.setPacketHandled(true);
        return true;
    }
}
