/*
 * Server-to-client command holding only a world position. On the client, it asks both the custom
 * and the built-in sound players to stop what they are playing there.
 */
package net.lornero.simpleMod.network.messages;

import java.util.function.Supplier;

import net.lornero.simpleMod.client.ClientAudioPlayer;
import net.lornero.simpleMod.client.ClientBuiltinSoundPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

/**
 * Sent from server to clients to stop the custom and built-in sounds
 * playing at the given position.
 */
public record StopCustomSoundPacket(double x, double y, double z)
{
    public static StopCustomSoundPacket decode(final FriendlyByteBuf buf)
    {
        // Java evaluates arguments left to right, so the three doubles are read as x, y, z, the
        // same order encode writes them.
        return new StopCustomSoundPacket(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public void encode(final FriendlyByteBuf buf)
    {
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
    }

    public boolean handle(final Supplier<CustomPayloadEvent.Context> ctx)
    {
        final CustomPayloadEvent.Context context = ctx.get();
        if (!context.isClientSide()) return false;
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> stopOnClient()));
        context.setPacketHandled(true);
        return true;
    }

    /**
     * Custom sounds are stopped first, then built-in ones. Each player decides for itself what
     * counts as being at this position.
     */
    @OnlyIn(Dist.CLIENT)
    private void stopOnClient()
    {
        ClientAudioPlayer.stopAt(x, y, z);
        ClientBuiltinSoundPlayer.stopAt(x, y, z);
    }
}
