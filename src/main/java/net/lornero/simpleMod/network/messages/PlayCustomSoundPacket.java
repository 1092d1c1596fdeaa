/*
 * Server-to-client command to play a named custom sound at a point. On the client, it is forwarded
 * to ClientAudioPlayer.play with volume, pitch, a sound-physics flag, range and the loop flag.
 */
package net.lornero.simpleMod.network.messages;

import java.util.function.Supplier;

import net.lornero.simpleMod.client.ClientAudioPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.fml.DistExecutor;

/**
 * Sent from server to clients to play a custom sound at a world position.
 * The client plays it via {@link ClientAudioPlayer}, passing the {@code soundPhysics} flag along.
 */
public record PlayCustomSoundPacket(String soundName, double x, double y, double z, float volume,
                                    float pitch, boolean soundPhysics, float range, boolean loop)
{
    public static PlayCustomSoundPacket decode(final FriendlyByteBuf buf)
    {
        // The name is capped at 128 characters, half the limit used for built-in sound ids.
        final String name = buf.readUtf(128);
        final double x = buf.readDouble();
        final double y = buf.readDouble();
        final double z = buf.readDouble();
        final float volume = buf.readFloat();
        final float pitch = buf.readFloat();
        // Unlike PlayBuiltinSoundPacket, the soundPhysics boolean sits between pitch and range.
        // Decode and encode must keep this exact order, or every later field is misread.
        final boolean soundPhysics = buf.readBoolean();
        final float range = buf.readFloat();
        final boolean loop = buf.readBoolean();
        return new PlayCustomSoundPacket(name, x, y, z, volume, pitch, soundPhysics, range, loop);
    }

    public void encode(final FriendlyByteBuf buf)
    {
        buf.writeUtf(soundName, 128);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(volume);
        buf.writeFloat(pitch);
        buf.writeBoolean(soundPhysics);
        buf.writeFloat(range);
        buf.writeBoolean(loop);
    }

    public boolean handle(final Supplier<CustomPayloadEvent.Context> ctx)
    {
        final CustomPayloadEvent.Context context = ctx.get();
        if (!context.isClientSide()) return false;
        // Copies that arrive on the wrong side are dropped. On the client, the work is queued to
        // the main thread, and the nested supplier stops the client-only call from being resolved
        // on a server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> playOnClient()));
        context.setPacketHandled(true);
        return true;
    }

    /**
     * Passes the fields, in record order, straight to the client audio player.
     */
    @OnlyIn(Dist.CLIENT)
    private void playOnClient()
    {
        ClientAudioPlayer.play(soundName, x, y, z, volume, pitch, soundPhysics, range, loop);
    }
}
