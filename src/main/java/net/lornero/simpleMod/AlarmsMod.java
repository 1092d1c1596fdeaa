/*
 * Wires the mod into Forge. The constructor initializes the logic systems, attaches the deferred
 * registers for blocks, block entities, items, the creative tab, menus and sounds to the mod event
 * bus, and registers this instance on the Forge bus so its @SubscribeEvent methods run. One
 * network channel is built during static initialization, with its protocol number read from a
 * bundled resource. Message types are added to it through addNetworkMessage, which hands out
 * sequential ids. Server handlers tie player login and logout, level unload and the server tick to
 * the custom-sound sync and the alarm registries. Two nested client classes stop client audio and
 * pending transfers on disconnect or level unload, and they drive the client audio tick.
 */
package net.lornero.simpleMod;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.client.AlarmsLogicClient;
import net.lornero.simpleMod.client.ClientAudioPlayer;
import net.lornero.simpleMod.client.CustomSoundPack;
import net.lornero.simpleMod.init.AlarmsModBlockEntities;
import net.lornero.simpleMod.init.AlarmsModBlocks;
import net.lornero.simpleMod.init.AlarmsModItems;
import net.lornero.simpleMod.init.AlarmsModMenus;
import net.lornero.simpleMod.init.AlarmsModSounds;
import net.lornero.simpleMod.logic.AlarmsLogic;
import net.lornero.simpleMod.network.messages.PlayCustomSoundPacket;
import net.lornero.simpleMod.utils.AlarmControllerRegistry;
import net.lornero.simpleMod.utils.AlarmRegistry;
import net.lornero.simpleMod.utils.CustomSoundSync;
import net.lornero.simpleMod.utils.CustomSoundUploads;
import net.lornero.simpleMod.utils.OwnerScope;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Forge instantiates this class for the mod whose id equals MODID and passes the loading context
 * to the constructor.
 */
@Mod(AlarmsMod.MODID)
public class AlarmsMod
{
    /**
     * MODID is the namespace for every ResourceLocation built by the helpers below.
     * CREATIVE_MODE_TABS repeats the same id as a literal string, so the two must be changed
     * together.
     */
    public static final String MODID = "asterionalarms";
    public static final Logger LOGGER = LogUtils.getLogger();

    // Network
    private static final String PROTOCOL_VERSION = loadProtocolVersion();
    /**
     * The channel is named asterionalarms:main and advertises the protocol version read from
     * asterionalarms_protocol.txt to the other side.
     */
    public static final SimpleChannel PACKET_HANDLER = ChannelBuilder
            .named(resourceLoc("main"))
            .networkProtocolVersion(Integer.parseInt(PROTOCOL_VERSION))
            .simpleChannel();
    /**
     * This is the discriminator for the next message type. Both addNetworkMessage overloads
     * increment it after adding a type, so ids follow registration order. Client and server must
     * register the same messages in the same order for their ids to agree.
     */
    private static int messageID = 0;


    /**
     * Content must be registered here, during mod construction, because DeferredRegister.register
     * only attaches listeners that fill the registries when Forge later fires its registry events.
     */
    public AlarmsMod(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        // Initialize logic systems
        AlarmsLogic.init();

        OwnerScope.init();

        // Register common setup listener
        modEventBus.addListener(this::commonSetup);

        // Register core mod content
        AlarmsModBlocks.BLOCKS.register(modEventBus);
        AlarmsModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        AlarmsModItems.REGISTRY.register(modEventBus);
        // CREATIVE_MODE_TABS is a static field declared further down. Static initialization
        // finishes before any constructor runs, so it is already set when this line executes.
        CREATIVE_MODE_TABS.register(modEventBus);
        AlarmsModMenus.MENUS.register(modEventBus);
        AlarmsModSounds.SOUND_EVENTS.register(modEventBus);

        // Register for forge events
        MinecraftForge.EVENT_BUS.register(this);
        modEventBus.addListener(this::addCreative);

        // Register config
        context.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * This runs while the class is statically initializing PACKET_HANDLER. It only works because
     * PROTOCOL_VERSION is declared above PACKET_HANDLER; in the other order the field would still
     * be null when Integer.parseInt reads it. A missing, empty or unreadable resource throws
     * IllegalStateException, which fails class initialization and stops the mod from loading.
     */
    private static String loadProtocolVersion() {
        try (var in = AlarmsMod.class.getResourceAsStream("/META-INF/asterionalarms_protocol.txt")) {
            if (in == null) {
                throw new IllegalStateException("Missing META-INF/asterionalarms_protocol.txt");
            }
            // The whole resource is decoded as UTF-8 and trimmed, so a file holding "3" followed
            // by a newline yields "3" and protocol 3. Text that is not an integer passes this
            // check but makes Integer.parseInt throw.
            String version = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
            if (version.isEmpty()) {
                throw new IllegalStateException("Empty protocol version in asterionalarms_protocol.txt");
            }
            LOGGER.info("Tresvane Alarms network protocol version: {}", version);
            return version;
        } catch (IOException e) {
            throw new IllegalStateException("Failed to load asterionalarms protocol version", e);
        }
    }

    // ============================================================================
    // Static utility methods
    // ============================================================================

    public static ResourceLocation resourceLoc(String path) {
        // Builds an id in the mod's namespace: for example, resourceLoc("main") gives
        // asterionalarms:main.
        return ResourceLocation.fromNamespaceAndPath(AlarmsMod.MODID, path);
    }

    public static String resourceLocString(String path) {
        // Gives the same id as resourceLoc, but as its text form, for callers that need a String.
        return ResourceLocation.fromNamespaceAndPath(AlarmsMod.MODID, path).toString();
    }

    public static ResourceLocation textureLoc(String path) {
        // Only ".png" is appended, so any folder prefix must be part of the argument:
        // textureLoc("gui/panel") gives asterionalarms:gui/panel.png.
        return ResourceLocation.fromNamespaceAndPath(AlarmsMod.MODID, path + ".png");
    }

    /**
     * Leaves the message direction unset. Forge hands the handler its context object directly, and
     * the lambda wraps it in a Supplier to match the handler signature. Because the consumer runs
     * on the network thread, any handler that touches game state must hand that work to the main
     * thread itself.
     */
    public static <T> void addNetworkMessage(Class<T> messageType, BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<CustomPayloadEvent.Context>> messageConsumer) {
        PACKET_HANDLER.messageBuilder(messageType, messageID)
                .encoder(encoder)
                .decoder(decoder)
                .consumerNetworkThread((message, context) -> messageConsumer.accept(message, () -> context))
                .add();
        // The first registered type gets id 0, and each later call gets the next integer.
        messageID++;
    }

    /**
     * Works like the overload above, but direction.direction() unwraps the given NetworkDirection
     * so the message is tied to that one direction.
     */
    public static <T> void addNetworkMessage(Class<T> messageType, BiConsumer<T, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<CustomPayloadEvent.Context>> messageConsumer,
            NetworkDirection<?> direction) {
        PACKET_HANDLER.messageBuilder(messageType, messageID)
                .direction(direction.direction())
                .encoder(encoder)
                .decoder(decoder)
                .consumerNetworkThread((message, context) -> messageConsumer.accept(message, () -> context))
                .add();
        messageID++;
    }

    // ============================================================================
    // Rendering method
    // ============================================================================

    public static boolean canUseColorfulLighting() {
        // Returns false unconditionally, so every caller takes its non-colourful lighting path.
        return false;
    }

    // ============================================================================
    // ModList helper
    // ============================================================================

    public static boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    // ============================================================================
    // Packet helpers
    // ============================================================================

    public static void sendToServer(Object message) {
        // PacketDistributor.SERVER targets the client's connection to the server, so this is only
        // meaningful on the client side.
        PACKET_HANDLER.send(message, PacketDistributor.SERVER.noArg());
    }

    public static void sendToPlayer(ServerPlayer player, Object message) {
        // Sends the message only to the connection of the given player.
        PACKET_HANDLER.send(message, PacketDistributor.PLAYER.with(player));
    }

    // ============================================================================
    // Registries
    // ============================================================================

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister
            .create(Registries.CREATIVE_MODE_TAB, "asterionalarms");

    /**
     * The tab is registered as asterionalarms:asterionalarms_tab and placed after the vanilla
     * combat tab. The icon is a supplier, so RED_ALARM is resolved lazily instead of while this
     * field initializes. Items appear in the tab in the order they are accepted below.
     */
    public static final RegistryObject<CreativeModeTab> ALARMS_TAB = CREATIVE_MODE_TABS.register("asterionalarms_tab",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.asterionalarms_tab.misc"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> AlarmsModItems.RED_ALARM.get().asItem().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Display alarm items individually
                        output.accept(AlarmsModItems.RED_ALARM.get());
                        output.accept(AlarmsModItems.BLUE_ALARM.get());
                        output.accept(AlarmsModItems.PURPLE_ALARM.get());
                        output.accept(AlarmsModItems.GREEN_ALARM.get());
                        output.accept(AlarmsModItems.YELLOW_ALARM.get());
                        output.accept(AlarmsModItems.PINK_ALARM.get());
                        output.accept(AlarmsModItems.ORANGE_ALARM.get());
                        output.accept(AlarmsModItems.CYAN_ALARM.get());
                        // Display alarm control
                        output.accept(AlarmsModItems.ALARM_CONTROL.get());
                        output.accept(AlarmsModItems.SPEAKER.get());
                    }).build());

    // ============================================================================
    // Event handlers
    // ============================================================================

    private void commonSetup(final FMLCommonSetupEvent event) {
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
    }

    /**
     * Server ticks since the last prune of AlarmRegistry / AlarmControllerRegistry;
     * the registries are pruned every {@link #REGISTRY_PRUNE_INTERVAL_TICKS} ticks.
     */
    private int registryPruneTickCounter = 0;
    /**
     * At the standard 20 ticks per second, 600 ticks means the registries are pruned about every
     * 30 seconds.
     */
    private static final int REGISTRY_PRUNE_INTERVAL_TICKS = 600;

    @SubscribeEvent
    public void onPlayerLoggedIn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // Login events whose entity is not a ServerPlayer are ignored, so nothing below runs on
        // the client.
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        net.minecraft.server.MinecraftServer server = serverPlayer.getServer();
        if (server == null) {
            return;
        }

        // Per-player sync of the server-held custom-sound pack.
        CustomSoundSync.onLogin(serverPlayer);

        // Re-play every active looping custom alarm to the joining player.
        rebroadcastActiveCustomAlarmsTo(serverPlayer);
    }

    /** Re-emits {@link PlayCustomSoundPacket} for every active looping custom alarm in the dim of {@code serverPlayer}. */
    private static void rebroadcastActiveCustomAlarmsTo(ServerPlayer serverPlayer) {
        // Only the dimension the player joins into is scanned, so active alarms in other
        // dimensions are not replayed at login.
        net.minecraft.server.level.ServerLevel level = serverPlayer.serverLevel();
        java.util.Set<net.minecraft.core.BlockPos> positions = AlarmRegistry.getAllAlarmsInDimension(level);
        if (positions.isEmpty()) {
            return;
        }

        // Only sounds carrying this prefix are custom. The part after it is the name sent to the
        // client: "asterionalarms:custom/siren" yields "siren".
        final String CUSTOM_PREFIX = "asterionalarms:custom/";
        int replayed = 0;

        for (net.minecraft.core.BlockPos pos : positions) {
            net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(pos);
            // Speaker entities pass the AlarmBlockEntity test, so they are excluded here by an
            // explicit check, along with positions that no longer hold an alarm.
            if (!(be instanceof AlarmBlockEntity ae)
                    || ae instanceof net.lornero.simpleMod.blocks.entity.SpeakerBlockEntity) {
                continue;
            }
            // Only looping, active alarms for which hasSoundSync() is false are replayed.
            if (!ae.loop || ae.hasSoundSync() || !ae.active) continue;
            if (!ae.selectedSound.startsWith(CUSTOM_PREFIX)) continue;

            // The volume is clamped to [0, 1]. A volume of 1.4 becomes 1.0, while -0.2 becomes 0
            // and is skipped by the next check, so muted alarms send nothing.
            float gain = net.minecraft.util.Mth.clamp(ae.volume, 0f, 1f);
            if (gain <= 0f) continue;

            String customName = ae.selectedSound.substring(CUSTOM_PREFIX.length());
            // Adding 0.5 puts the sound at the block centre: a block at (10, 64, -3) plays at
            // (10.5, 64.5, -2.5).
            double x = pos.getX() + 0.5;
            double y = pos.getY() + 0.5;
            double z = pos.getZ() + 0.5;
            // Pitch is fixed at 1.0, and the stored range goes through SoundRange.clamp before it
            // is sent.
            PlayCustomSoundPacket pkt =
                    new PlayCustomSoundPacket(
                            customName, x, y, z, gain, 1.0f, ae.soundPhysics,
                            net.lornero.simpleMod.utils.SoundRange.clamp(ae.range), false);
            // The replay goes only to the joining player; players already online are not sent it
            // again.
            PACKET_HANDLER.send(pkt, PacketDistributor.PLAYER.with(serverPlayer));
            replayed++;
        }

        // Replays are logged only when at least one packet was sent.
        if (replayed > 0) {
            LOGGER.info("Re-broadcast {} active custom alarm(s) to joining player '{}'",
                    replayed, serverPlayer.getName().getString());
        }
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Both cleanups below are keyed by the player's UUID.
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Drop any in-flight upload buffers tied to this player's UUID.
        CustomSoundUploads.dropAllForPlayer(serverPlayer.getUUID());
        // Drop per-player sync state so a re-login starts from a clean slate.
        CustomSoundSync.dropPlayer(serverPlayer.getUUID());
    }

    /**
     * Drops AlarmRegistry / AlarmControllerRegistry entries tied to a server
     * dimension that is unloading.
     */
    @SubscribeEvent
    public void onLevelUnload(LevelEvent.Unload event) {
        // Client-side level unloads are ignored, so only server dimensions clear registry entries.
        if (event.getLevel().isClientSide()) {
            return;
        }
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel serverLevel)) {
            return;
        }
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dim = serverLevel.dimension();
        // Every position stored for this dimension key is dropped from both registries.
        AlarmRegistry.clearDimension(dim);
        AlarmControllerRegistry.clearDimension(dim);
        LOGGER.debug("Cleared alarm registries for unloading dimension {}", dim.location());
    }

    /**
     * Advances the custom-sound sync every tick and periodically prunes
     * AlarmRegistry / AlarmControllerRegistry for every loaded server level.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires this event in both the START and END phases. Filtering on END makes the sync
        // and the counter advance once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        if (event.getServer() != null) {
            // The sound sync advances every tick, independently of the prune counter.
            CustomSoundSync.tick(event.getServer());
        }

        // The counter is pre-incremented, so it reaches 600 on the 600th tick and pruning runs on
        // ticks 600, 1200 and so on.
        if (++registryPruneTickCounter < REGISTRY_PRUNE_INTERVAL_TICKS) return;
        registryPruneTickCounter = 0;

        net.minecraft.server.MinecraftServer server = event.getServer();
        // If the server is null, the counter has already been reset, so pruning waits a full
        // interval before the next attempt.
        if (server == null) return;
        // Each loaded level is pruned, not only the overworld.
        for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
            AlarmRegistry.prune(level);
            AlarmControllerRegistry.prune(level);
        }
    }

    // ============================================================================
    // Event Bus Events
    // ============================================================================

    @Mod.EventBusSubscriber(modid = AlarmsMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        /**
         * This handler is loaded only on the client and listens on the mod bus. At setup, the
         * custom sound pack is loaded before the client logic is initialized.
         */
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            CustomSoundPack.onResourcesLoaded();
            // Initialize client-side logic systems
            AlarmsLogicClient.init();
        }
    }

    /**
     * These handlers listen on the Forge bus and are loaded on the client only.
     */
    @Mod.EventBusSubscriber(modid = AlarmsMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ClientForgeEvents {
        @SubscribeEvent
        public static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
            // No level-bound sounds may survive a disconnect
            ClientAudioPlayer.stopAll();
            // Drop half-assembled file-sync transfers too.
            CustomSoundPack.dropAllPending();
        }

        @SubscribeEvent
        public static void onLevelUnload(LevelEvent.Unload event) {
            // Unload events also fire for server levels in the same process. The isClientSide
            // check keeps those from stopping client audio.
            if (event.getLevel().isClientSide()) {
                ClientAudioPlayer.stopAll();
            }
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Audio is ticked only in the END phase, so it advances once per client tick.
            if (event.phase == TickEvent.Phase.END) {
                ClientAudioPlayer.clientTick();
            }
        }
    }
}
