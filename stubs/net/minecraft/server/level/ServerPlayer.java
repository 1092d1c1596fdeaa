// Stand-in for Minecraft's ServerPlayer: a player on the server; what is sent to it goes to its client, or is kept when it has none.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.SimpleChannel;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private Minecraft client;
    private boolean disconnected;
    private int containerCounter;
    /** Channel messages sent to a player without a client, decoded, in order. */
    private final List<Object> received = new ArrayList<>();
    private final ItemStack[] handsSent = {ItemStack.EMPTY, ItemStack.EMPTY};

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level; }

    @Override public MinecraftServer getServer() { return server; }

    /** The client this player plays on, or null for a player that joined without one. */
    public Minecraft client() { return client; }
    public void setClient(Minecraft client) { this.client = client; }

    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; }

    @Override
    public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (client == null) super.displayClientMessage(message, actionBar);
        else client.execute(() -> client.player.displayClientMessage(message, actionBar));
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) { displayClientMessage(message, false); }

    public void sendPayload(SimpleChannel channel, byte[] payload) {
        if (client != null) client.receive(channel, payload);
        else {
            Object message = channel.decode(payload, PacketFlow.CLIENTBOUND);
            if (message != null) received.add(message);
        }
    }

    public List<Object> received() { return received; }

    /** End of a server tick: a changed stack in hand goes to the client as a copy. */
    public void broadcastHands() {
        if (client == null) return;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack now = getItemInHand(hand), sent = handsSent[hand.ordinal()];
            if (now.getCount() == sent.getCount() && ItemStack.isSameItemSameComponents(now, sent)) continue;
            handsSent[hand.ordinal()] = now.copy();
            ItemStack copy = now.copy();
            client.execute(() -> client.player.setItemInHand(hand, copy));
        }
    }

    /** Opens a menu: the server side from the provider, the client's from the menu type with the extra data. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        // Here a null containerMenu means no menu is open, and closing only clears it on the
        // server side. The game instead falls back to the player's inventory menu and sends the
        // client a close packet.
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        FriendlyByteBuf buf = FriendlyByteBuf.empty();
        extraData.accept(buf);
        byte[] data = buf.toByteArray();
        setContainerMenu(menu);
        int id = containerCounter;
        Component title = provider.getDisplayName();
        if (client != null) client.execute(() -> client.openMenu(menu.getType(), id, title, data));
        return OptionalInt.of(id);
    }

    /** Closes the open menu on the server side. */
    @Override
    public void closeContainer() {
        if (containerMenu == null) return;
        containerMenu.removed(this);
        setContainerMenu(null);
    }
}
