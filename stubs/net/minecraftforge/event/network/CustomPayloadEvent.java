// Stand-in for Forge's CustomPayloadEvent: the context a received channel message is handled in.
package net.minecraftforge.event.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerPlayer;

public final class CustomPayloadEvent {
    private CustomPayloadEvent() {}

    public static final class Context {
        private final PacketFlow flow;
        private final ServerPlayer sender;
        private final Executor mainThread;
        private boolean handled;

        /** flow: the way the message came; sender: the player who sent it (server side only); mainThread: that side's task queue. */
        public Context(PacketFlow flow, ServerPlayer sender, Executor mainThread) {
            this.flow = flow;
            this.sender = sender;
            this.mainThread = mainThread;
        }

        public boolean isServerSide() { return flow == PacketFlow.SERVERBOUND; }
        public boolean isClientSide() { return flow == PacketFlow.CLIENTBOUND; }
        public ServerPlayer getSender() { return sender; }

        /**
         * Always hands the work to mainThread, even when already on it; Forge runs it at once in
         * that case and returns a completed future.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) { return CompletableFuture.runAsync(work, mainThread); }

        public void setPacketHandled(boolean handled) { this.handled = handled; }
        public boolean getPacketHandled() { return handled; }
    }
}
