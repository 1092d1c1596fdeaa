package net.lornero.simpleMod.blocks.entity;

import java.util.UUID;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.blocks.AlarmBlock;
import net.lornero.simpleMod.init.AlarmsModBlockEntities;
import net.lornero.simpleMod.init.AlarmsModSounds;
import net.lornero.simpleMod.network.messages.PlayBuiltinSoundPacket;
import net.lornero.simpleMod.network.messages.PlayCustomSoundPacket;
import net.lornero.simpleMod.network.messages.StopCustomSoundPacket;
import net.lornero.simpleMod.utils.AlarmRegistry;
import net.lornero.simpleMod.utils.ColorUtils;
import net.lornero.simpleMod.utils.ServerSoundManager;
import net.lornero.simpleMod.utils.SoundFlashPattern;
import net.lornero.simpleMod.utils.SoundRange;
import net.lornero.simpleMod.world.menus.LanternConfigurationMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Alarm lantern block entity: stores the lantern's configuration, drives the flash rhythm by
 * toggling the block's {@code ACTIVE} state in {@link #tick()}, and sends sound packets
 * ({@link PlayBuiltinSoundPacket}, {@link PlayCustomSoundPacket}, {@link StopCustomSoundPacket})
 * to players in range.
 */
public class AlarmBlockEntity extends BlockEntity implements MenuProvider {
    public String hexColor = "#FF0000"; // Default red color
    public float flashSpeed = 1.0f; // Flash speed, clamped to 0..5 (0 = solid)
    public boolean active = false; // Whether the lantern is active and flashing
    public String alarmName = ""; // User-defined alarm name, registered in AlarmRegistry
    public String selectedSound = "asterionalarms:alarm_buzzer"; // Default sound - built-in alarm sound

    // Sound configuration — built-in ("alarm_buzzer", …) or custom ("asterionalarms:custom/<file>")
    public float volume = 1.0f;   // 0.0 - 1.0
    // Passed on to custom sound packets.
    public boolean soundPhysics = false;
    /** Hearing radius in whole blocks, kept in range by {@link SoundRange#clamp}. */
    public int range = SoundRange.DEFAULT;

    /**
     * In plain flash mode this replays the sound on every OFF to ON switch, and in Clip Sync at
     * every clip start. It also decides whether a stop packet is sent on deactivation.
     */
    public boolean loop = true;
    @Nullable public UUID owner; // owner's UUID
    protected static final String CUSTOM_PREFIX = "asterionalarms:custom/";
    private int flashTimer = 0; // flash-rhythm timer (ticks)

    // Flash pattern synced to the selected sound's clip. While enabled, tick() follows the clip's
    // pattern and restarts the sound at each clip start. NONE = plain flash mode.
    private SoundFlashPattern soundSync = SoundFlashPattern.NONE;

    // True once the current activation has played its first sound; cleared when inactive and when
    // the selected sound changes while active.
    protected boolean hasPlayedFirstSound = false;

    // Previous tick's active state, used to detect the active -> inactive edge in tick() so the
    // stop packet is sent only once.
    private boolean prevActive = false;

    /**
     * Takes the initial colour from the AlarmBlock when the state belongs to one; otherwise the
     * red default stays.
     */
    public AlarmBlockEntity(BlockEntityType<?> pType, BlockPos pPos, BlockState pBlockState) {
        super(pType, pPos, pBlockState);
        // Get initial color from the block if available
        Block block = pBlockState.getBlock();
        if (block instanceof AlarmBlock alarmBlock) {
            this.hexColor = alarmBlock.getHexColor();
        }
    }

    public AlarmBlockEntity(BlockPos pos, BlockState blockState) {
        this(AlarmsModBlockEntities.ALARM_BLOCK_ENTITY.get(), pos, blockState);
    }

    /**
     * Sends the full saved configuration, so clients loading the chunk get the same fields as a
     * world load.
     */
    @Override
    @NotNull
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        var tag = super.getUpdateTag(provider);
        saveAdditional(tag, provider);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider provider) {
        loadAdditional(tag, provider);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Keys that are missing leave hexColor, flashSpeed, active, flashTimer, hasPlayedFirstSound,
     * alarmName, selectedSound and volume unchanged. soundSync, soundPhysics, range, loop and
     * owner are reset instead.
     */
    @Override
    protected void loadAdditional(@NotNull CompoundTag pTag, HolderLookup.Provider provider) {
        super.loadAdditional(pTag, provider);

        if (pTag.contains("hexColor")) {
            this.hexColor = ColorUtils.normalizeHexColor(pTag.getString("hexColor"));
        }
        if (pTag.contains("flashSpeed")) {
            this.flashSpeed = Mth.clamp(pTag.getFloat("flashSpeed"), 0.0f, 5.0f);
        }
        if (pTag.contains("active")) {
            this.active = pTag.getBoolean("active");
        }
        if (pTag.contains("flashTimer")) {
            this.flashTimer = pTag.getInt("flashTimer");
        }
        // saveAdditional writes these keys only while sync is enabled. A tag without them yields a
        // pattern built from 0 and 0.
        this.soundSync = new SoundFlashPattern(
                pTag.getInt("soundSyncTicks"),
                pTag.getInt("soundSyncFlashes"));
        if (pTag.contains("hasPlayedFirstSound")) {
            this.hasPlayedFirstSound = pTag.getBoolean("hasPlayedFirstSound");
        }

        // Load alarm name
        String oldAlarmName = this.alarmName;
        if (pTag.contains("alarmName")) {
            this.alarmName = pTag.getString("alarmName");
        }

        // Load sound configuration; an invalid stored sound id keeps the current selection.
        if (pTag.contains("selectedSound")) {
            String loadedSound = pTag.getString("selectedSound");
            if (ServerSoundManager.isValidSoundId(loadedSound)) this.selectedSound = loadedSound;
        }
        if (pTag.contains("volume")) this.volume = Mth.clamp(pTag.getFloat("volume"), 0.0f, 1.0f);

        // A missing key reads as false.
        this.soundPhysics = pTag.getBoolean("soundPhysics");
        // A missing range falls back to 30 rather than keeping the current value.
        this.range = (pTag.contains("range"))
                ? SoundRange.clamp(pTag.getInt("range")) : SoundRange.DEFAULT;
        // A missing key means looping is on.
        this.loop = !pTag.contains("loop") || pTag.getBoolean("loop"); // default: enabled
        this.owner = pTag.hasUUID("owner") ? pTag.getUUID("owner") : null;

        // Update registry if alarm name changed (server-side only)
        if (level != null && !level.isClientSide() && !oldAlarmName.equals(alarmName)) {
            AlarmRegistry.update(level, worldPosition, oldAlarmName, alarmName);
        }
    }

    /**
     * Unnamed lanterns are never registered, matching setRemoved, which skips them too.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        // Register this lantern when it loads (server-side only)
        if (level != null && !level.isClientSide()) {
            if (!alarmName.isEmpty()) {
                AlarmRegistry.register(level, worldPosition, alarmName);
            }
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Unregister this lantern when it's removed (server-side only)
        if (level != null && !level.isClientSide()) {
            if (!alarmName.isEmpty()) {
                AlarmRegistry.unregister(level, worldPosition, alarmName);
            }
        }
    }

    /**
     * Values are clamped and normalized on write, so a saved tag always holds in-range values.
     */
    @Override
    protected void saveAdditional(@NotNull CompoundTag pTag, HolderLookup.Provider provider) {
        super.saveAdditional(pTag, provider);
        pTag.putString("hexColor", ColorUtils.normalizeHexColor(hexColor));
        pTag.putFloat("flashSpeed", Mth.clamp(flashSpeed, 0.0f, 5.0f));
        pTag.putBoolean("active", active);
        pTag.putInt("flashTimer", flashTimer);
        if (soundSync.enabled()) {
            pTag.putInt("soundSyncTicks", soundSync.clipTicks());
            pTag.putInt("soundSyncFlashes", soundSync.flashes());
        }
        pTag.putBoolean("hasPlayedFirstSound", hasPlayedFirstSound);
        pTag.putString("alarmName", alarmName);
        pTag.putString("selectedSound", selectedSound);
        pTag.putFloat("volume", Mth.clamp(volume, 0.0f, 1.0f));
        pTag.putBoolean("soundPhysics", soundPhysics);
        pTag.putInt("range", SoundRange.clamp(range));
        pTag.putBoolean("loop", loop);
        if (owner != null) pTag.putUUID("owner", owner);
    }

    public void tick() {
        // Server-side only; idle lanterns that are unlit and were not active last tick do nothing.
        if (level == null || level.isClientSide()) return;
        // Checking prevActive keeps tick running for one more pass after deactivation, so the stop
        // edge below still fires.
        if (!active && !prevActive && !getBlockState().getValue(AlarmBlock.ACTIVE)) {
            return;
        }

        if (active) {
            var currentState = getBlockState();
            boolean currentlyActive = currentState.getValue(AlarmBlock.ACTIVE);
            boolean shouldBeActive;
            boolean playSound;
            if (soundSync.enabled()) {
                // Clip Sync: the lit pattern follows the clip, and the sound starts at each clip
                // start (only the first time unless looping).
                int clipTick = Math.floorMod(flashTimer, soundSync.clipTicks());
                shouldBeActive = soundSync.isLit(clipTick);
                // Speed 0 needs no guard in this branch because the pattern alone decides the lit
                // state.
                playSound = clipTick == 0 && (loop || !hasPlayedFirstSound);
                flashTimer = clipTick + 1;
            } else {
                // A flash period is two equal half-periods of 20/speed ticks: ON first, then OFF.
                // Speed 0 stays solid ON.
                float speed = Mth.clamp(flashSpeed, 0.0f, 5.0f);
                // Speed 1 gives 20 ticks per half flash (a 40-tick period), and speed 5 gives 4.
                // At speed 0 the division gives Infinity, but shouldBeActive short-circuits before
                // the value is used.
                int ticksPerHalfFlash = Math.max(1, (int) (20.0f / speed));
                // At speed 2 the half flash is 10 ticks, so timer values 0 to 9 are ON and 10 to
                // 19 are OFF.
                shouldBeActive = speed <= 0.0f || (flashTimer / ticksPerHalfFlash) % 2 == 0;
                // currentlyActive is the state from before this tick's update. With loop, the
                // sound therefore restarts on each OFF to ON transition; without loop, it plays
                // only on the first lit tick.
                playSound = shouldBeActive
                        && (!hasPlayedFirstSound || (loop && !currentlyActive));
                flashTimer++;
            }

            // The block state is written only on an actual change, avoiding a block update every
            // tick.
            if (shouldBeActive != currentlyActive && level instanceof ServerLevel serverLevel) {
                serverLevel.setBlockAndUpdate(worldPosition, currentState.setValue(AlarmBlock.ACTIVE, shouldBeActive));
            }

            if (playSound) {
                playFlashSound();
                // This is set even when createPlayPacket returned null because volume is 0, so
                // silence still counts as played.
                hasPlayedFirstSound = true;
            }
        } else {
            // Make sure the block is unlit while the lantern is inactive.
            var currentState = getBlockState();
            if (currentState.getValue(AlarmBlock.ACTIVE) && level instanceof ServerLevel serverLevel) {
                serverLevel.setBlockAndUpdate(worldPosition, currentState.setValue(AlarmBlock.ACTIVE, false));
            }
            // Reset timer when inactive so the next activation starts from the beginning.
            flashTimer = 0;
            hasPlayedFirstSound = false;
        }

        // Stop looping custom sounds once, on the active -> inactive edge.
        if (!active && prevActive) {
            if (loop && selectedSound.startsWith(CUSTOM_PREFIX)) broadcastStopCustomSound();
            // Clients learn the lantern is off even when the block was already unlit (the dark half
            // of a flash).
            markUpdated();
        }
        // Updated last, so next tick compares against this tick's final active value.
        prevActive = active;
    }

    /** True if a clip-synced flash pattern is set. */
    public boolean hasSoundSync() {
        return soundSync.enabled();
    }

    /** Set (or clear, with {@link SoundFlashPattern#NONE}) the Clip Sync flash pattern.
     *  Only a real pattern change resets {@link #flashTimer}. @return true if the pattern changed. */
    public boolean setSoundSync(SoundFlashPattern pattern) {
        // Setting an equal pattern keeps the current phase instead of restarting the flash rhythm.
        if (soundSync.equals(pattern)) return false;
        this.soundSync = pattern;
        this.flashTimer = 0;
        return true;
    }

    /** Called (server-side) when {@link #selectedSound} changes while the lantern is active: stops the
     *  previous custom sound and lets the new sound play from the start. */
    public void onSelectedSoundChangedWhileActive(String oldSound) {
        // The instanceof check also rejects a null level.
        if (level == null || level.isClientSide() || !(level instanceof ServerLevel)) return;
        if (oldSound != null && oldSound.startsWith(CUSTOM_PREFIX)) broadcastStopCustomSound();
        // Clip Sync restarts at the clip start so the new sound lines up with the pattern. Plain
        // flash mode keeps its phase.
        if (soundSync.enabled()) flashTimer = 0;
        hasPlayedFirstSound = false;
    }

    /** Send a {@link StopCustomSoundPacket} to every player within the hearing range plus 32 blocks. */
    protected void broadcastStopCustomSound() {
        double cx = worldPosition.getX() + 0.5, cy = worldPosition.getY() + 0.5, cz = worldPosition.getZ() + 0.5;
        // The extra 32 blocks reach players who have walked beyond the hearing range since the
        // sound started; a range of 30 gives 62 blocks.
        this.sendToPlayersInRange(new StopCustomSoundPacket(cx, cy, cz), SoundRange.clamp(range) + SoundRange.CLIENT_DROP_MARGIN);
    }

    /** Send an already-constructed packet to every player within {@code radius} blocks of this lantern. */
    protected void sendToPlayersInRange(Object packet, double radius) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        // Squared distances avoid a square root: a radius of 30 compares against 900.
        double radiusSq = radius * radius;
        for (ServerPlayer player : serverLevel.players()) {
            if (distanceSqTo(player) <= radiusSq) {
                AlarmsMod.sendToPlayer(player, packet);
            }
        }
    }

    /** Squared distance from this lantern to {@code player} (block-centre coordinates, matching
     *  {@link #sendToPlayersInRange}) — subclasses reuse it for their own per-player decisions. */
    protected double distanceSqTo(ServerPlayer player) {
        return player.distanceToSqr(
                worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5);
    }

    /** Build the {@link PlayBuiltinSoundPacket} or {@link PlayCustomSoundPacket} for the configured
     *  sound at the block centre. Returns null when the clamped volume is <= 0. {@code loopStream}
     *  tells the client whether to loop the sound. */
    @Nullable
    protected Object createPlayPacket(boolean loopStream) {
        float gain = Mth.clamp(volume, 0.0f, 1.0f);
        // Callers must handle null; a zero volume sends nothing at all.
        if (gain <= 0.0f) return null;
        double cx = worldPosition.getX() + 0.5, cy = worldPosition.getY() + 0.5, cz = worldPosition.getZ() + 0.5;
        float hearingRange = SoundRange.clamp(range);
        if (selectedSound.startsWith(CUSTOM_PREFIX)) {
            // Only the part after the prefix is sent, so "asterionalarms:custom/siren.ogg" becomes
            // "siren.ogg".
            String customName = selectedSound.substring(CUSTOM_PREFIX.length());
            return new PlayCustomSoundPacket(customName, cx, cy, cz,
                    gain, 1.0f, soundPhysics, hearingRange, loopStream);
        }
        return new PlayBuiltinSoundPacket(getBuiltInSoundEvent(selectedSound).getLocation().toString(),
                cx, cy, cz, gain, 1.0f, hearingRange, loopStream);
    }

    /** Send the non-looping play packet to every player within the configured range. Sends nothing
     *  when the volume is <= 0. */
    private void playFlashSound() {
        if (level == null || level.isClientSide()) return;
        Object packet = createPlayPacket(false);
        if (packet != null) this.sendToPlayersInRange(packet, SoundRange.clamp(range));
    }

    private SoundEvent getBuiltInSoundEvent(String soundId) {
        // The namespace is dropped, so "asterionalarms:alarm_buzzer" matches "alarm_buzzer". Any
        // namespace with a matching path maps to the same mod sound.
        String soundName = soundId.contains(":") ? soundId.split(":")[1] : soundId;
        return switch (soundName) {
            case "alarm_01t" -> AlarmsModSounds.ALARM_01T.get();
            case "alarm_buzzer" -> AlarmsModSounds.ALARM_BUZZER.get();
            case "scp_alarm1" -> AlarmsModSounds.SCP_ALARM1.get();
            case "scp_alarm4" -> AlarmsModSounds.SCP_ALARM4.get();
            case "scp_alarm5" -> AlarmsModSounds.SCP_ALARM5.get();
            case "warhead_alarm" -> AlarmsModSounds.WARHEAD_ALARM.get();
            default -> {
                // Fall back to the sound event registry, then to the default flash sound.
                SoundEvent custom = null;
                if (level != null) {
                    // The registry lookup uses the full id, namespace included.
                    ResourceLocation loc = ResourceLocation.tryParse(soundId);
                    if (loc != null) {
                        custom = level.registryAccess().registry(Registries.SOUND_EVENT)
                                .flatMap(reg -> reg.getOptional(loc)).orElse(null);
                    }
                }
                if (custom != null) yield custom;
                AlarmsMod.LOGGER.warn("Unknown sound '{}', using default", soundId);
                yield AlarmsModSounds.ALARM_FLASH.get();
            }
        };
    }

    /**
     * Forces the block to update its light level immediately (server side only).
     */
    public void updateLightState() {
        if (this.level == null) {
            return;
        }

        // Server-side specific logic
        if (this.level instanceof ServerLevel serverLevel) {
            // Force light engine recalculation on server
            serverLevel.getLightEngine().checkBlock(this.worldPosition);

            // Send update packets to clients
            BlockState state = this.getBlockState();
            serverLevel.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);

            // Re-check the light of the neighbouring blocks
            BlockPos[] neighbors = {
                    this.worldPosition.above(),
                    this.worldPosition.below(),
                    this.worldPosition.north(),
                    this.worldPosition.south(),
                    this.worldPosition.east(),
                    this.worldPosition.west()
            };

            // Neighbours are rechecked because the light emitted here spreads into them.
            for (BlockPos neighbor : neighbors) {
                serverLevel.getLightEngine().checkBlock(neighbor);
            }
        }
    }

    /** Whether the lamp is currently lit — the block's {@code ACTIVE} state. */
    public boolean isLit() {
        return getBlockState().getValue(AlarmBlock.ACTIVE);
    }

    /** Mark this block entity as changed and send a block update. */
    public void markUpdated() {
        setChanged();
        // Only the UPDATE_NEIGHBORS flag is passed, unlike updateLightState, which uses
        // UPDATE_ALL.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_NEIGHBORS);
    }

    @NotNull
    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int pContainerId, @NotNull Inventory pPlayerInventory, @NotNull Player pPlayer) {
        return new LanternConfigurationMenu(pContainerId, pPlayerInventory, this);
    }
}
