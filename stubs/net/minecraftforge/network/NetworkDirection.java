// Stand-in for Forge's NetworkDirection: the one direction a message may travel.
package net.minecraftforge.network;

import net.minecraft.network.protocol.PacketFlow;

public final class NetworkDirection<T> {
    public static final NetworkDirection<Object> PLAY_TO_SERVER = new NetworkDirection<>(PacketFlow.SERVERBOUND);
    public static final NetworkDirection<Object> PLAY_TO_CLIENT = new NetworkDirection<>(PacketFlow.CLIENTBOUND);

    private final PacketFlow flow;

    private NetworkDirection(PacketFlow flow) {
        this.flow = flow;
    }

    public PacketFlow direction() { return flow; }
}
