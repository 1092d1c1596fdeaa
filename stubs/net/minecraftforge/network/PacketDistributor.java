// Stand-in for Forge's PacketDistributor: where a channel message goes.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    /** From the client to the server it is connected to. */
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>();
    /** From the server to one player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {}

    public PacketTarget noArg() { return new PacketTarget(this, null); }

    public PacketTarget with(T target) { return new PacketTarget(this, target); }

    public record PacketTarget(PacketDistributor<?> distributor, Object target) {}
}
