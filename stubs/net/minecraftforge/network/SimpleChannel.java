// Stand-in for Forge's SimpleChannel: messages indexed by registration order, encoded to bytes and decoded on the other side.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

import org.slf4j.Logger;

public class SimpleChannel {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** The game's payload limits: 32 KiB to the server, 1 MiB to a client. */
    public static final int MAX_SERVERBOUND = 32767;
    public static final int MAX_CLIENTBOUND = 1048576;

    private static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    private final ResourceLocation name;
    private final int protocolVersion;
    private final List<Message<?>> messages = new ArrayList<>();
    private boolean built;

    SimpleChannel(ResourceLocation name, int protocolVersion) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        CHANNELS.add(this);
    }

    public static List<SimpleChannel> channels() { return List.copyOf(CHANNELS); }

    public ResourceLocation getName() { return name; }
    public int getProtocolVersion() { return protocolVersion; }
    public List<Class<?>> messageTypes() { return messages.stream().<Class<?>>map(m -> m.type).toList(); }

    public <T> MessageBuilder<T> messageBuilder(Class<T> type, int id) { return new MessageBuilder<>(type, id); }

    public void build() { built = true; }

    /** Encodes the message and hands the bytes to the target's connection. */
    public void send(Object message, PacketDistributor.PacketTarget target) {
        if (!built) throw new IllegalStateException("Channel " + name + " is not built");
        byte[] payload = encode(message);
        if (target.distributor() == PacketDistributor.SERVER) {
            if (payload.length > MAX_SERVERBOUND) throw new IllegalArgumentException("Payload may not be larger than " + MAX_SERVERBOUND + " bytes");
            Minecraft.getInstance().sendToServer(this, payload);
        } else {
            if (payload.length > MAX_CLIENTBOUND) throw new IllegalArgumentException("Payload may not be larger than " + MAX_CLIENTBOUND + " bytes");
            ((ServerPlayer) target.target()).sendPayload(this, payload);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> byte[] encode(T message) {
        for (int i = 0; i < messages.size(); i++) {
            Message<T> m = (Message<T>) messages.get(i);
            if (m.type == message.getClass()) {
                FriendlyByteBuf buf = FriendlyByteBuf.empty();
                buf.writeVarInt(i);
                m.encoder.accept(message, buf);
                return buf.toByteArray();
            }
        }
        throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
    }

    /** Decodes a received payload; a message sent against its registered direction is refused (null). */
    public Object decode(byte[] payload, PacketFlow flow) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(payload));
        Message<?> m = accepted(buf, flow);
        return m == null ? null : m.decoder.apply(buf);
    }

    /** The registered message the payload's index names, or null when it is unknown or came the wrong way. */
    private Message<?> accepted(FriendlyByteBuf buf, PacketFlow flow) {
        int index = buf.readVarInt();
        if (index < 0 || index >= messages.size()) {
            LOGGER.warn("Unknown message index {} on {}", index, name);
            return null;
        }
        Message<?> m = messages.get(index);
        if (m.flow != null && m.flow != flow) {
            LOGGER.warn("Refused {} on {}: it may only travel {}", m.type.getSimpleName(), name, m.flow);
            return null;
        }
        return m;
    }

    /** A received payload: decoded, then given to its consumer with the context of the receiving side. */
    @SuppressWarnings("unchecked")
    public void receive(byte[] payload, CustomPayloadEvent.Context context) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(payload));
        Message<Object> m = (Message<Object>) accepted(buf, context.isServerSide() ? PacketFlow.SERVERBOUND : PacketFlow.CLIENTBOUND);
        if (m == null) return;
        // Runs the consumer on the thread that called receive, whereas Forge calls
        // consumerNetworkThread handlers on the network thread.
        m.consumer.accept(m.decoder.apply(buf), context);
        if (!context.getPacketHandled()) LOGGER.warn("{} on {} was not handled", m.type.getSimpleName(), name);
    }

    private record Message<T>(Class<T> type, PacketFlow flow, BiConsumer<T, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, T> decoder, BiConsumer<T, CustomPayloadEvent.Context> consumer) {}

    public final class MessageBuilder<T> {
        private final Class<T> type;
        private final int id;
        private PacketFlow flow;
        private BiConsumer<T, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, T> decoder;
        private BiConsumer<T, CustomPayloadEvent.Context> consumer;

        private MessageBuilder(Class<T> type, int id) {
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<T> direction(PacketFlow flow) { this.flow = flow; return this; }
        public MessageBuilder<T> encoder(BiConsumer<T, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<T> decoder(Function<FriendlyByteBuf, T> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<T> consumerNetworkThread(BiConsumer<T, CustomPayloadEvent.Context> consumer) { this.consumer = consumer; return this; }

        public void add() {
            if (id != messages.size()) throw new IllegalStateException("Message id " + id + " out of order on " + name);
            messages.add(new Message<>(type, flow, encoder, decoder, consumer));
        }
    }
}
