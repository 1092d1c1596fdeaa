package net.lornero.simpleMod.network.messages;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.lornero.simpleMod.utils.CustomSoundSync;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

/**
 * Sent from a client to the server with the names of custom sound files the client
 * has. The server handles the request through {@link CustomSoundSync#handleRequest}.
 */
public record RequestCustomSoundsPacket(List<String> fileNames)
{
    /** Maximum number of entries accepted to guard against crafted inputs. */
    static final int MAX_ENTRIES = 1024;

    /**
     * The count is checked before presizing the list, so a crafted count cannot cause a large
     * allocation. The range is 0 to 1024.
     */
    public static RequestCustomSoundsPacket decode(final FriendlyByteBuf buf)
    {
        final int count = buf.readVarInt();
        if (count < 0 || count > MAX_ENTRIES)
            throw new DecoderException("RequestCustomSoundsPacket: too many entries: " + count);
        final List<String> names = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
            names.add(buf.readUtf(128));
        return new RequestCustomSoundsPacket(names);
    }

    /**
     * Sending more than MAX_ENTRIES names makes the server's decode throw.
     */
    public void encode(final FriendlyByteBuf buf)
    {
        buf.writeVarInt(fileNames.size());
        for (String name : fileNames)
            buf.writeUtf(name, 128);
    }

    public boolean handle(final Supplier<CustomPayloadEvent.Context> ctx)
    {
        final CustomPayloadEvent.Context context = ctx.get();
        if (!context.isServerSide()) return false;
        // getSender() and the sync call run on the server thread, not the network thread.
        context.enqueueWork(() -> {
            final ServerPlayer player = context.getSender();
            if (player == null) return;
            CustomSoundSync.handleRequest(player, fileNames);
        });
        context.setPacketHandled(true);
        return true;
    }
}
