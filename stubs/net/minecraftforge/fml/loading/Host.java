// Stand-in for the game and Forge's mod loader: loads the mods as Forge does, runs one integrated server and one
// client in this JVM, and offers the actions a player takes, so an example, a test or a try drives the mods.
package net.minecraftforge.fml.loading;

import com.asterion.logic.api.LogicApi;
import com.asterion.logic.api.ModuleType;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;

public final class Host {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** This host is a game client with its integrated server. */
    public static final Dist DIST = Dist.CLIENT;
    /** The mods, in load order: the logic-controller SDK, then the alarms mod. */
    private static final List<String> MOD_CLASSES = List.of("com.asterion.logic.LogicMod", "net.lornero.simpleMod.AlarmsMod");
    public static final String PLAYER_NAME = "Dev";

    private static final Map<String, FMLJavaModLoadingContext> MODS = new LinkedHashMap<>();
    private static Minecraft client;
    private static Host current;

    private final Path gameDir;
    private MinecraftServer server;

    private Host(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Loads the mods once per JVM, then starts a fresh world with the client's player logged in. */
    public static synchronized Host start() {
        Path gameDir = Path.of(System.getProperty("host.gameDir", "run")).toAbsolutePath();
        if (client == null) {
            client = new Minecraft(gameDir.toFile());
            loadMods(gameDir);
        }
        if (current != null) current.stop();
        current = new Host(gameDir);
        Path world = gameDir.resolve("saves").resolve("world");
        deleteTree(world);
        current.server = newServer(world, null);
        current.login(PLAYER_NAME, true);
        return current;
    }

    // ------------------------------------------------------------------ loading

    private static void loadMods(Path gameDir) {
        // Only air and stone go into the block registry here, while the real game registers every
        // vanilla block before any mod loads.
        BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("minecraft", "air"), Blocks.AIR);
        BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("minecraft", "stone"), Blocks.STONE);
        for (String className : MOD_CLASSES) {
            Class<?> modClass;
            try {
                modClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Mod class missing: " + className, e);
            }
            String modId = modClass.getAnnotation(Mod.class).value();
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId, new EventBus());
            try {
                modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct mod " + modId, e);
            }
            registerSubscribers(modClass, modId, context.getModEventBus());
            ModList.get().add(modId);
            MODS.put(modId, context);
        }
        for (Registry<?> registry : BuiltInRegistries.inOrder()) postToMods(new RegisterEvent(registry));
        for (FMLJavaModLoadingContext context : MODS.values()) {
            for (ModConfig config : context.configs()) {
                config.getSpec().load(gameDir.resolve("config").resolve(config.getFileName()));
                context.getModEventBus().post(new ModConfigEvent.Loading());
            }
        }
        // Each setup event reaches the mods one after another in load order, and its enqueued work
        // runs right after; Forge dispatches these events to the mods in parallel.
        dispatch(new FMLCommonSetupEvent());
        dispatch(new FMLClientSetupEvent());
        postToMods(new RegisterColorHandlersEvent.Block(client.getBlockColors()));
        postToMods(new RegisterColorHandlersEvent.Item(client.getItemColors()));
        Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();
        postToMods(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new LinkedHashMap<>();
        postToMods(new EntityRenderersEvent.RegisterRenderers(providers));
        Map<ModelLayerLocation, LayerDefinition> baked = new HashMap<>();
        layers.forEach((location, layer) -> baked.put(location, layer.get()));
        BlockEntityRendererProvider.Context rendererContext = new BlockEntityRendererProvider.Context(baked);
        providers.forEach((type, provider) -> client.blockEntityRenderers().put(type, provider.create(rendererContext)));
        List<PreparableReloadListener> reloadListeners = new ArrayList<>();
        postToMods(new RegisterClientReloadListenersEvent(reloadListeners));
        ProfilerFiller profiler = new ProfilerFiller() {};
        // Each listener reloads at once on this thread, with a barrier that passes straight
        // through and direct executors; the game runs reloads on background and main-thread
        // executors.
        for (PreparableReloadListener listener : reloadListeners) {
            listener.reload(CompletableFuture::completedFuture, client.getResourceManager(), profiler, profiler, Runnable::run, Runnable::run).join();
        }
        LOGGER.info("Loaded mods {}", MODS.keySet());
    }

    private static void postToMods(Event event) {
        for (FMLJavaModLoadingContext context : MODS.values()) context.getModEventBus().post(event);
    }

    private static void dispatch(ParallelDispatchEvent event) {
        postToMods(event);
        event.runEnqueuedWork();
    }

    /** Registers the mod's @Mod.EventBusSubscriber classes, found by scanning the classes of its package. */
    private static void registerSubscribers(Class<?> modClass, String modId, IEventBus modBus) {
        String packagePath = modClass.getPackageName().replace('.', '/');
        Path root;
        try {
            root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<String> classNames = new ArrayList<>();
        // Subscribers are found only among class files under the mod class's own package in a
        // directory, so a mod loaded from a jar gets none; Forge finds @Mod.EventBusSubscriber
        // across the whole mod file.
        try (Stream<Path> files = Files.isDirectory(root) ? Files.walk(root.resolve(packagePath)) : Stream.empty()) {
            files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .filter(name -> name.endsWith(".class"))
                    .forEach(name -> classNames.add(name.substring(0, name.length() - 6).replace('/', '.')));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String name : classNames) {
            Class<?> type;
            try {
                type = Class.forName(name, false, modClass.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !(subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) continue;
            if (!List.of(subscriber.value()).contains(DIST)) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
    }

    // ------------------------------------------------------------------ worlds and players

    private static MinecraftServer newServer(Path world, MinecraftServer previous) {
        MinecraftServer server = previous == null ? new MinecraftServer(world) : new MinecraftServer(previous);
        if (previous == null) {
            ServerLevel level = server.overworld();
            // A new world is only a flat stone square at y 63 from -16 to 16 on both axes, not
            // generated terrain.
            for (int x = -16; x <= 16; x++) {
                for (int z = -16; z <= 16; z++) level.blocks().put(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
        return server;
    }

    public MinecraftServer server() { return server; }
    public ServerLevel level() { return server.overworld(); }
    public Minecraft client() { return client; }
    public Path gameDir() { return gameDir; }

    /** The player of this host's client. */
    public ServerPlayer player() { return client.getConnection(); }

    /** A further player joining without a client; what is sent to it is kept (ServerPlayer.received()). */
    public ServerPlayer join(String name) { return login(name, false); }

    private ServerPlayer login(String name, boolean withClient) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        player.setPos(0.5, 64, 0.5);
        server.getPlayerList().getPlayers().add(player);
        server.getProfileCache().add(profile);
        if (withClient) {
            server.setSingleplayerProfile(profile);
            client.connect(player);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayer player) {
        if (player.client() != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(client.level));
            client.disconnect();
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        player.disconnect();
    }

    /** Stops the server: players leave, each level unloads and its block entities go. */
    public void stop() {
        // Stopping logs players out and posts LevelEvent.Unload, but none of the server-stopping
        // lifecycle events Forge posts.
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) logout(player);
        for (ServerLevel level : server.getAllLevels()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
            for (BlockEntity be : level.blockEntities()) {
                be.onChunkUnloaded();
                be.setRemoved();
            }
        }
    }

    /** Saves the world, stops the server and starts it again from the save; the same players log in again. */
    public void saveAndReload() {
        ServerLevel old = level();
        Map<BlockPos, BlockState> blocks = new HashMap<>(old.blocks());
        Map<BlockPos, CompoundTag> entities = new HashMap<>();
        for (BlockEntity be : old.blockEntities()) entities.put(be.getBlockPos(), be.saveWithFullMetadata(old.registryAccess()));
        List<ServerPlayer> players = new ArrayList<>(server.getPlayerList().getPlayers());
        ServerPlayer local = player();
        stop();
        server = newServer(null, server);
        ServerLevel level = level();
        level.blocks().putAll(blocks);
        entities.forEach((pos, tag) -> {
            BlockEntity be = BlockEntity.loadStatic(pos, blocks.get(pos), tag, level.registryAccess());
            if (be != null) level.addBlockEntity(be);
        });
        // Players come back with only their position and held items; the rest of their inventory
        // and data is not kept, as a real save would keep it.
        for (ServerPlayer p : players) {
            ServerPlayer again = login(p.getScoreboardName(), p == local);
            again.setPos(p.getX(), p.getY(), p.getZ());
            if (p == local) client.player.setPos(p.getX(), p.getY(), p.getZ());
            for (InteractionHand hand : InteractionHand.values()) hold(again, hand, p.getItemInHand(hand));
        }
    }

    private static void deleteTree(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ------------------------------------------------------------------ time

    /** One game tick: the server's, then the client's. */
    public void tick() {
        // Server and client tick one after the other on this thread; in the game the integrated
        // server ticks on its own thread.
        server.tick();
        client.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    // ------------------------------------------------------------------ player actions

    public void move(ServerPlayer player, double x, double y, double z) {
        player.setPos(x, y, z);
        if (player.client() != null) client.player.setPos(x, y, z);
    }

    /** Puts a stack in the player's hand; its client gets its own copy. */
    public void hold(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        player.setItemInHand(hand, stack);
        if (player.client() != null) client.player.setItemInHand(hand, stack.copy());
    }

    public void sneak(ServerPlayer player, boolean sneaking) {
        player.setShiftKeyDown(sneaking);
        if (player.client() != null) client.player.setShiftKeyDown(sneaking);
    }

    /**
     * Right-clicks a block face. On a client the click first goes through InputEvent.MouseButton.Pre; unless a listener
     * cancels it, the server then uses the block (not while sneaking with something in hand), and else the held item.
     */
    public void rightClickBlock(ServerPlayer player, BlockPos pos, Direction face) {
        if (clickCancelled(player)) return;
        // The host posts no PlayerInteractEvent.RightClickBlock for the click, which Forge posts
        // before the block or item is used.
        server.execute(() -> useItemOn(player, pos, face));
    }

    /** Right-clicks the air: on a client through InputEvent.MouseButton.Pre first, then the held item's use. */
    public void rightClickAir(ServerPlayer player) {
        if (clickCancelled(player)) return;
        // The host posts no PlayerInteractEvent.RightClickItem here, unlike Forge.
        server.execute(() -> {
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = player.getItemInHand(hand);
                if (!stack.isEmpty() && stack.getItem().m_7203_(player.level(), player, hand).getResult() != InteractionResult.PASS) return;
            }
        });
    }

    private boolean clickCancelled(ServerPlayer player) {
        return player.client() != null && MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(1, 1));
    }

    private void useItemOn(ServerPlayer player, BlockPos pos, Direction face) {
        ServerLevel level = player.serverLevel();
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
        for (InteractionHand hand : InteractionHand.values()) {
            // Sneaking skips the block whenever either hand holds something; Forge also lets a
            // held item that bypasses sneaking reach the block.
            boolean handsEmpty = player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty();
            if (!player.m_6144_() || handsEmpty) {
                BlockState state = level.getBlockState(pos);
                if (state.getBlock().m_6227_(state, level, pos, player, hand, hit).m_19077_()) return;
            }
            ItemStack stack = player.getItemInHand(hand);
            if (!stack.isEmpty() && stack.getItem().useOn(new BlockPlaceContext(level, player, hand, stack, hit)) != InteractionResult.PASS) return;
        }
    }

    /** The player breaks the block (on the server's next tick). */
    public void breakBlock(ServerPlayer player, BlockPos pos) {
        // The block goes straight to removeBlock; the host posts no BlockEvent.BreakEvent, which
        // Forge posts before a player breaks a block.
        server.execute(() -> player.serverLevel().removeBlock(pos));
    }

    /** Sets the redstone power reaching pos from the given side. */
    public void setSignal(BlockPos pos, Direction side, int power) {
        level().setSignal(pos, side, power);
    }

    /** Makes the player an operator (permission level 4, as /op does on an integrated server). */
    public void op(ServerPlayer player) {
        server.getPlayerList().op(player.getUUID(), 4);
    }

    public void joinTeam(ServerPlayer player, String team) {
        server.getScoreboard().addPlayerToTeam(player.getScoreboardName(), server.getScoreboard().addPlayerTeam(team));
    }

    /** As /gamerule name value. */
    public void setGameRule(String name, String value) {
        GameRules.Key<?> key = GameRules.keyByName(name);
        if (key == null) throw new IllegalArgumentException("Unknown game rule " + name);
        server.getGameRules().getRule(key).setFromString(value, server);
    }

    /**
     * The file the player will choose in the next file dialog (null: the dialog is cancelled). Without a desktop the
     * dialog is stubs/desktop/zenity, which answers with this choice (the tests put it on the PATH).
     */
    public void chooseFile(Path file) {
        try {
            Path choice = Path.of(System.getenv("STANDIN_FILE_DIALOG"));
            Files.createDirectories(choice.getParent());
            Files.writeString(choice, file == null ? "" : file.toAbsolutePath() + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ------------------------------------------------------------------ the client's screen and drawing

    public void type(String text) {
        for (char c : text.toCharArray()) client.screen.charTyped(c, 0);
    }

    public void key(int keyCode) {
        client.screen.keyPressed(keyCode, 0, 0);
    }

    public void click(double x, double y) {
        client.screen.mouseClicked(x, y, 0);
        if (client.screen != null) client.screen.mouseReleased(x, y, 0);
    }

    public void press(double x, double y) { client.screen.mouseClicked(x, y, 0); }
    public void drag(double x, double y, double dx, double dy) { client.screen.mouseDragged(x, y, 0, dx, dy); }
    public void release(double x, double y) { client.screen.mouseReleased(x, y, 0); }
    public void scroll(double x, double y, double delta) { client.screen.mouseScrolled(x, y, delta); }

    /** Draws the open screen with the mouse at (mouseX, mouseY); the returned graphics hold what was drawn. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        client.screen.render(graphics, mouseX, mouseY, 0f);
        return graphics;
    }

    /** Renders the client's block entity at pos through its registered renderer, from the block's corner. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public MultiBufferSource.Recorder renderBlockEntity(BlockPos pos, PoseStack pose) {
        BlockEntity be = client.level.getBlockEntity(pos);
        BlockEntityRenderer renderer = client.blockEntityRenderers().get(be.getType());
        MultiBufferSource.Recorder buffers = new MultiBufferSource.Recorder();
        renderer.m_6922_(be, 0f, pose, buffers, 0, 0);
        return buffers;
    }

    /** Builds a creative tab's items, as the creative screen does. */
    public CreativeModeTab creativeTab(ResourceLocation id) {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(id);
        // This event names no tab, so every mod's listener runs for whichever tab is built;
        // Forge's event carries the tab being built.
        postToMods(new BuildCreativeModeTabContentsEvent());
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.VANILLA_SET, false));
        return tab;
    }

    public static Map<String, FMLJavaModLoadingContext> mods() { return MODS; }

    /** The example: loads the mods, starts a world with one player, runs 40 ticks and prints what was loaded. */
    public static void main(String[] args) {
        Host host = start();
        host.tick(40);
        System.out.println("Mods: " + MODS.keySet());
        for (Registry<?> registry : BuiltInRegistries.inOrder()) {
            List<String> ids = registry.entries().keySet().stream()
                    .filter(id -> !id.getNamespace().equals("minecraft")).map(ResourceLocation::toString).toList();
            System.out.println(registry.key().location().getPath() + ": " + ids);
        }
        for (SimpleChannel channel : SimpleChannel.channels()) {
            System.out.println("channel " + channel.getName() + " v" + channel.getProtocolVersion() + ": "
                    + channel.messageTypes().stream().map(Class::getSimpleName).toList());
        }
        for (ModuleType<?> module : LogicApi.modules()) {
            System.out.println("logic module " + module.id() + ": " + LogicApi.nodeTypes().stream()
                    .filter(t -> t.module == module).map(t -> t.id).toList());
        }
        for (FMLJavaModLoadingContext context : MODS.values()) {
            for (ModConfig config : context.configs()) System.out.println("config " + host.gameDir.resolve("config").resolve(config.getFileName()));
        }
        System.out.println("Player " + host.player().getScoreboardName() + " in " + host.level().dimension().location()
                + " after " + host.server().getTickCount() + " ticks");
        host.stop();
    }
}
