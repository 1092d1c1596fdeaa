package net.lornero.simpleMod.network.messages;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.lornero.simpleMod.client.CustomSoundPack;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

/**
 * Sent from the server to a client with the server's manifest of valid custom sound
 * names and their content hashes. The client hands them to
 * {@link CustomSoundPack#onServerManifest} to prune stale cached sounds.
 */
public record PurgeStaleSoundsPacket(List<String> validNames, List<String> hashes)
{
    /** Maximum number of entries accepted to guard against crafted inputs. */
    static final int MAX_ENTRIES = 1024;

    /**
     * The count is bounded before the lists are presized, so a crafted varint cannot force a huge
     * allocation.
     */
    public static PurgeStaleSoundsPacket decode(final FriendlyByteBuf buf)
    {
        final int count = buf.readVarInt();
        // A negative count is rejected here too, before ArrayList would throw on a negative
        // capacity.
        if (count < 0 || count > MAX_ENTRIES)
            throw new DecoderException("PurgeStaleSoundsPacket: too many entries: " + count);
        final List<String> names = new ArrayList<>(count);
        final List<String> hashes = new ArrayList<>(count);
        // Names and hashes are interleaved pairs; entry i of each list belongs together.
        for (int i = 0; i < count; i++)
        {
            names.add(buf.readUtf(128));
            hashes.add(buf.readUtf(64));
        }
        return new PurgeStaleSoundsPacket(names, hashes);
    }

    /**
     * Assumes hashes has at least validNames.size() entries. More than MAX_ENTRIES names would be
     * rejected by the receiver's decode.
     */
    public void encode(final FriendlyByteBuf buf)
    {
        buf.writeVarInt(validNames.size());
        for (int i = 0; i < validNames.size(); i++)
        {
            buf.writeUtf(validNames.get(i), 128);
            // Hashes are limited to 64 chars.
            buf.writeUtf(hashes.get(i), 64);
        }
    }

    public boolean handle(final Supplier<CustomPayloadEvent.Context> ctx)
    {
        final CustomPayloadEvent.Context context = ctx.get();
        if (!context.isClientSide()) return false;
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CustomSoundPack.onServerManifest(validNames, hashes)));
        context.setPacketHandled(true);
        return true;
    }
}
