/*
 * Server-to-client command carrying a sound id, a position, volume, pitch, range and a loop flag.
 * On the client, it hands them to ClientBuiltinSoundPlayer.play on the main thread.
 */
package net.lornero.simpleMod.network.messages;

import java.util.function.Supplier;

import net.lornero.simpleMod.client.ClientBuiltinSoundPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

/**
 * Sent from server to clients to play a built-in sound at a world position.
 * The client plays it via {@link ClientBuiltinSoundPlayer}.
 */
public record PlayBuiltinSoundPacket(String soundId, double x, double y, double z, float volume,
        float pitch, float range, boolean loop)
{
    public static PlayBuiltinSoundPacket decode(final FriendlyByteBuf buf)
    {
        // Fields are read in exactly the order encode writes them. The id is limited to 256
        // characters on both sides, so a longer id fails when encoded.
        final String id = buf.readUtf(256);
        final double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
        final float volume = buf.readFloat(), pitch = buf.readFloat(), range = buf.readFloat();
        final boolean loop = buf.readBoolean();
        return new PlayBuiltinSoundPacket(id, x, y, z, volume, pitch, range, loop);
    }

    public void encode(final FriendlyByteBuf buf)
    {
        buf.writeUtf(soundId, 256);
        buf.writeDouble(x); buf.writeDouble(y); buf.writeDouble(z);
        buf.writeFloat(volume); buf.writeFloat(pitch); buf.writeFloat(range);
        buf.writeBoolean(loop);
    }

    public boolean handle(final Supplier<CustomPayloadEvent.Context> ctx)
    {
        final CustomPayloadEvent.Context context = ctx.get();
        if (!context.isClientSide()) return false;
        // The nested supplier keeps the client-only playOnClient call from being resolved on a
        // dedicated server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> playOnClient()));
        context.setPacketHandled(true);
        return true;
    }

    /**
     * Client-only; it is reached only through the DistExecutor call above.
     */
    @OnlyIn(Dist.CLIENT)
    private void playOnClient()
    {
        ClientBuiltinSoundPlayer.play(soundId, x, y, z, volume, pitch, range, loop);
    }
}
