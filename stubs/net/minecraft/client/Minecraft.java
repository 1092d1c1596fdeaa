// Stand-in for Minecraft's client: its player and level copy, screen, sounds, resources and tick.
package net.minecraft.client;

import com.mojang.logging.LogUtils;

import io.netty.buffer.Unpooled;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.SimpleChannel;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.slf4j.Logger;

public class Minecraft implements Executor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static Minecraft instance;

    /** The GUI-scaled window size screens are laid out in. */
    public static final int SCREEN_WIDTH = 640, SCREEN_HEIGHT = 360;

    /** The client's player; f_91074_ is the same field under its other name. */
    public LocalPlayer player;
    /** player */
    public LocalPlayer f_91074_;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final File gameDirectory;
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ServerPlayer connection;

    /**
     * Takes only a game directory and opens the OpenAL device itself, unlike Minecraft, whose
     * constructor takes the whole launch configuration.
     */
    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
        openAudioDevice();
    }

    public static Minecraft getInstance() { return instance; }
    /** getInstance */
    public static Minecraft m_91087_() { return instance; }

    /** Opens the default OpenAL device and makes its context current, as the game's sound engine does at start. */
    private static void openAudioDevice() {
        long device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0L) {
            LOGGER.warn("No OpenAL device could be opened; custom sounds will fail to play");
            return;
        }
        ALCCapabilities deviceCaps = ALC.createCapabilities(device);
        long context = ALC10.alcCreateContext(device, (int[]) null);
        ALC10.alcMakeContextCurrent(context);
        AL.createCapabilities(deviceCaps);
    }

    public SoundManager getSoundManager() { return soundManager; }
    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }

    public ResourceManager getResourceManager() { return resourceManager; }
    /** getResourceManager */
    public ResourceManager m_91098_() { return resourceManager; }

    public BlockColors getBlockColors() { return blockColors; }
    public ItemColors getItemColors() { return itemColors; }
    public Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers() { return renderers; }

    /** The server-side player this client is connected as, or null while not connected. */
    public ServerPlayer getConnection() { return connection; }

    /** Joins the player's world: the client gets its own copy of the level, block entities from their update tags. */
    public void connect(ServerPlayer serverPlayer) {
        // Nothing goes over a network here: the client level is filled straight from the server
        // level's blocks and from each block entity's update tag, where Minecraft receives chunk
        // and block entity packets.
        connection = serverPlayer;
        serverPlayer.setClient(this);
        ServerLevel serverLevel = serverPlayer.serverLevel();
        level = new ClientLevel(this, serverLevel.dimension());
        serverLevel.blocks().forEach((pos, state) -> level.setBlock(pos, state, 0));
        for (BlockEntity be : serverLevel.blockEntities()) {
            BlockEntity copy = level.getBlockEntity(be.getBlockPos());
            if (copy != null) copy.handleUpdateTag(be.getUpdateTag(serverLevel.registryAccess()).copy(), level.registryAccess());
        }
        player = f_91074_ = new LocalPlayer(this, level, serverPlayer.getGameProfile());
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
    }

    public void disconnect() {
        setScreen(null);
        if (connection != null) connection.setClient(null);
        connection = null;
        player = f_91074_ = null;
        level = null;
    }

    /** Runs on the client's next tick; safe from any thread. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public void sendToServer(SimpleChannel channel, byte[] payload) {
        ServerPlayer sender = connection;
        if (sender == null) throw new IllegalStateException("Not connected to a server");
        // The payload goes straight to the server object in this process, with no connection or
        // packet in between.
        sender.getServer().receive(sender, channel, payload);
    }

    /** A channel message from the server: handled on the client's next tick. */
    public void receive(SimpleChannel channel, byte[] payload) {
        execute(() -> channel.receive(payload, new CustomPayloadEvent.Context(PacketFlow.CLIENTBOUND, null, Runnable::run)));
    }

    public void handleBlockUpdate(BlockPos pos, BlockState state, ClientboundBlockEntityDataPacket packet) {
        if (level == null) return;
        level.setBlock(pos, state, 0);
        BlockEntity be = level.getBlockEntity(pos);
        if (packet != null && be != null) be.onDataPacket(packet, level.registryAccess());
    }

    /** The server opened a menu: build the client's menu from the extra data and open its screen. */
    public void openMenu(MenuType<?> type, int containerId, Component title, byte[] extraData) {
        if (player == null) return;
        AbstractContainerMenu menu = type.create(containerId, player.getInventory(), new FriendlyByteBuf(Unpooled.wrappedBuffer(extraData)));
        player.setContainerMenu(menu);
        Screen opened = MenuScreens.create(menu, player.getInventory(), title);
        if (opened != null) setScreen(opened);
    }

    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null && old != next) old.removed();
        // Screens are always laid out at the fixed 640 by 360, unlike Minecraft, which passes the
        // window's GUI-scaled size.
        if (next != null) next.init(this, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /** One client tick: queued work and received messages, the tick events, then the sounds. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (screen != null) screen.tick();
        soundManager.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
