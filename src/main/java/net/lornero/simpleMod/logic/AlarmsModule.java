package net.lornero.simpleMod.logic;

import com.asterion.logic.api.ControllerHost;
import com.asterion.logic.api.ControllerModule;
import com.asterion.logic.graph.LogicNode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lornero.simpleMod.blocks.AlarmBlock;
import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.blocks.entity.SpeakerBlockEntity;
import net.lornero.simpleMod.utils.AlarmControllerRegistry;
import net.lornero.simpleMod.utils.AlarmRegistry;
import net.lornero.simpleMod.utils.OwnerScope;
import net.lornero.simpleMod.utils.ServerSoundManager;
import net.lornero.simpleMod.utils.SoundFlashPattern;
import net.lornero.simpleMod.utils.SoundRange;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The {@code alarms} module: the setup of an alarm network plus optional
 * per-run overrides. Overrides apply on top of the setup fields; {@link #resetToSetup}
 * clears them and the setup is re-applied on the next {@link #apply}.
 */
public final class AlarmsModule extends ControllerModule {
    public static final String DEFAULT_SOUND = "asterionalarms:alarm_buzzer";

    // Setup (persisted, set by the controller menu).
    public String alarmName = "";
    public float flashSpeed = 1.0f;
    public String selectedSound = DEFAULT_SOUND;
    public float volume = 1.0f;
    public boolean soundPhysics = false;
    public int range = SoundRange.DEFAULT;
    public boolean loop = true;
    /** Persisted: who owns this network and may link alarms (null = none). */
    public UUID owner;

    /** Persisted: the saved alarm-on state. */
    public boolean alarmsOn = false;

    // Per-run overrides (cleared on reset; -1/0/"" = none)
    public String ovSound = "";
    public float ovVolume = -1;
    public int ovRange = 0;
    public int ovLoop = -1;       // 0 off, 1 on
    public float ovFlash = -1;    // -1 = use the setup flash speed
    /** Sync the flash to this many loops of the running sound (0 = off). */
    private int ovSyncFlashes;

    /**
     * One-shot flags consumed and cleared by apply(). restartSound forces a running sound to stop
     * and replay.
     */
    boolean settingsChanged, powerChanged, restartSound;
    // Last applied alarm state; lets apply() turn the alarms off once power drops.
    private boolean appliedOn;

    @Override
    public void load(CompoundTag m, CompoundTag legacy) {
        // An empty module tag means an older save that kept everything in the controller tag.
        boolean old = m.m_128456_();
        CompoundTag setup = old ? legacy : m;
        // Older saves kept the per-run fields in a nested "logic" tag of the controller tag.
        CompoundTag ov = old ? legacy.m_128469_("logic") : m;
        alarmName = setup.m_128461_("alarmNameToControl");
        // Missing keys fall back to the defaults (flash 1, volume 1, range 30, loop on) instead of
        // zero or false.
        flashSpeed = setup.m_128441_("flashSpeed") ? Mth.m_14036_(setup.m_128457_("flashSpeed"), 0f, 5f) : 1f;
        // An unknown sound id falls back to DEFAULT_SOUND.
        selectedSound = ServerSoundManager.isValidSoundId(setup.m_128461_("selectedSound")) ? setup.m_128461_("selectedSound") : DEFAULT_SOUND;
        volume = setup.m_128441_("volume") ? Mth.m_14036_(setup.m_128457_("volume"), 0f, 1f) : 1f;
        soundPhysics = setup.m_128471_("soundPhysics");
        range = setup.m_128441_("range") ? SoundRange.clamp(setup.m_128451_("range")) : SoundRange.DEFAULT;
        loop = !setup.m_128441_("loop") || setup.m_128471_("loop");
        owner = setup.m_128403_("owner") ? setup.m_128342_("owner") : null;

        alarmsOn = ov.m_128471_("alarmsOn");

        ovSound = ov.m_128461_("ovSound");
        ovVolume = ov.m_128441_("ovVolume") ? ov.m_128457_("ovVolume") : -1;
        ovRange = ov.m_128451_("ovRange");
        ovLoop = ov.m_128441_("ovLoop") ? ov.m_128451_("ovLoop") : -1;
        ovFlash = ov.m_128441_("ovFlash") ? ov.m_128457_("ovFlash") : -1;
        // Bounded to 0..75, where 0 means sync is off.
        ovSyncFlashes = Mth.m_14045_(ov.m_128451_("ovSyncFlashes"), 0, SoundFlashPattern.MAX_FLASHES);
        // Starts equal to the saved state, so a save that was on and now loads unpowered gets
        // turned off by the next apply().
        appliedOn = alarmsOn;
    }

    @Override
    public void save(CompoundTag m) {
        m.m_128359_("alarmNameToControl", alarmName);
        m.m_128350_("flashSpeed", flashSpeed);
        m.m_128359_("selectedSound", selectedSound);
        // Volume and range are clamped again on write. Flash speed and the overrides are written
        // as they are.
        m.m_128350_("volume", Mth.m_14036_(volume, 0f, 1f));
        m.m_128379_("soundPhysics", soundPhysics);
        m.m_128405_("range", SoundRange.clamp(range));
        m.m_128379_("loop", loop);
        if (owner != null) m.m_128362_("owner", owner);
        m.m_128379_("alarmsOn", alarmsOn);
        m.m_128359_("ovSound", ovSound);
        m.m_128350_("ovVolume", ovVolume);
        m.m_128405_("ovRange", ovRange);
        m.m_128405_("ovLoop", ovLoop);
        m.m_128350_("ovFlash", ovFlash);
        m.m_128405_("ovSyncFlashes", ovSyncFlashes);
    }

    // --- Lifecycle ---

    @Override
    public void onLoad(ControllerHost controller) {
        // Only named networks are registered, and onUnload releases under the same condition.
        if (!alarmName.isEmpty()) AlarmControllerRegistry.register(controller.level(), controller.pos(), alarmName);
    }

    @Override
    public void onUnload(ControllerHost controller) {
        if (!alarmName.isEmpty()) AlarmControllerRegistry.release(controller.level(), controller.pos(), alarmName);
    }

    @Override
    public void onBroken(ControllerHost controller) {
        // Breaking a powered controller turns its network off.
        deactivateAlarms(controller);
    }

    @Override
    public boolean isActive() {
        return alarmsOn;
    }

    @Override
    public void classicPower(boolean powered) {
        // A powered controller sounds its alarms.
        alarmsOn = powered;
        powerChanged = true;
    }

    @Override
    public void resetToSetup() {
        ovSound = "";
        ovVolume = -1;
        ovRange = 0;
        ovLoop = -1;
        ovFlash = -1;
        ovSyncFlashes = 0;
        settingsChanged = true;
    }

    @Override
    public void apply(ControllerHost controller) {
        // Nothing runs unless a flag is set. The restart flag is copied before all flags are
        // cleared.
        if (!settingsChanged && !powerChanged && !restartSound) return;
        boolean restart = restartSound;
        settingsChanged = powerChanged = restartSound = false;
        // Powered: activate, which also pushes settings. Just lost power: deactivate. Stayed off:
        // only push settings.
        if (alarmsOn) activateAlarms(controller, restart);
        else if (appliedOn) deactivateAlarms(controller);
        else updateAlarms(controller);
        appliedOn = alarmsOn;
        controller.markChanged();
    }

    @Override
    public void describe(List<StatusLine> lines) {
        lines.add(alarmsOn ? new StatusLine("● ALARMS ON", 0xFF55FF55) : new StatusLine("○ ALARMS OFF", 0xFFFF5555));
        if (alarmName.isEmpty()) lines.add(new StatusLine("No alarm name set", 0xFFFFAA33));
        else lines.add(new StatusLine(LogicNode.prettyId(effective().sound), 0xFFE8E8E8));
    }

    // --- Alarm control ---

    /** Alarms in the given registry bucket linked to this controller's owning player. */
    private List<AlarmBlockEntity> linkedAlarms(Level level, ControllerHost controller) {
        // The registry result is copied first, so removeIf never touches the registry's own
        // collection.
        List<AlarmBlockEntity> alarms = new ArrayList<>(
                AlarmRegistry.getAlarmsByNameGlobal(level, controller.pos(), alarmName));
        // Keeps only alarms that OwnerScope links to this network's owner, which may be null.
        alarms.removeIf(a -> !OwnerScope.linked(level, owner, a.owner));
        return alarms;
    }

    /** Activates all associated alarms. {@code restart} forces a running sound to stop and replay. */
    public void activateAlarms(ControllerHost controller, boolean restart) {
        Level level = controller.level();
        // Client-side and unnamed controllers do nothing.
        if (level == null || level.m_5776_() || alarmName.isEmpty()) return;
        // Settings go out before activation, so a newly activated alarm starts with the current
        // sound and flash.
        pushSettingsToAlarms(controller, restart);
        for (AlarmBlockEntity alarm : linkedAlarms(level, controller)) {
            BlockPos alarmPos = alarm.m_58899_();
            BlockState state = level.m_8055_(alarmPos);
            // Skips positions that no longer hold an AlarmBlock, and alarms already active, so
            // repeated calls change nothing.
            if (!(state.m_60734_() instanceof AlarmBlock) || alarm.active) continue;
            alarm.active = true;
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_46597_(alarmPos, state.m_61124_(AlarmBlock.ACTIVE, true));
            }
            alarm.m_6596_();
        }
    }

    /** Deactivates all associated alarms, unless another powered controller of this network takes them over. */
    public void deactivateAlarms(ControllerHost controller) {
        Level level = controller.level();
        if (level == null || level.m_5776_() || alarmName.isEmpty()) return;
        // If another powered controller of this name and owner exists, it re-activates the alarms
        // with its own settings instead of them turning off.
        ControllerHost live = AlarmControllerRegistry.getPoweredController(level, alarmName, controller.pos(), owner);
        if (live != null) {
            live.module(AlarmsLogic.MODULE).activateAlarms(live, false);
            return;
        }
        for (AlarmBlockEntity alarm : linkedAlarms(level, controller)) {
            BlockPos alarmPos = alarm.m_58899_();
            BlockState state = level.m_8055_(alarmPos);
            if (!(state.m_60734_() instanceof AlarmBlock) || !alarm.active) continue;
            alarm.active = false;
            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_46597_(alarmPos, state.m_61124_(AlarmBlock.ACTIVE, false));
            }
            alarm.m_6596_();
        }
    }

    /** Pushes the current settings to all associated alarms without toggling their active state. */
    public void updateAlarms(ControllerHost controller) {
        Level level = controller.level();
        if (level == null || level.m_5776_() || alarmName.isEmpty()) return;
        // An unpowered controller hands off to the controller currently driving
        // the alarms so its settings aren't clobbered.
        if (!alarmsOn) {
            ControllerHost live = AlarmControllerRegistry.getPoweredController(level, alarmName, controller.pos(), owner);
            if (live != null) {
                live.module(AlarmsLogic.MODULE).activateAlarms(live, false);
                return;
            }
        }
        pushSettingsToAlarms(controller, false);
    }

    private void pushSettingsToAlarms(ControllerHost controller, boolean restart) {
        Level level = controller.level();
        Effective e = effective();
        // Overrides are not clamped in effective(), so they are bounded here. For example, an
        // ovVolume of 1.5 is sent as 1.0 and flash is kept to 0..5.
        float vol = Mth.m_14036_(e.volume, 0f, 1f);
        int rng = SoundRange.clamp(e.range);
        float flash = Mth.m_14036_(e.flash, 0f, 5f);
        SoundFlashPattern pattern = SoundFlashPattern.NONE;
        // The pattern is computed only when sync is on and the level is a server level. Otherwise
        // NONE is sent.
        if (ovSyncFlashes > 0 && level instanceof ServerLevel sl) {
            double duration = ServerSoundManager.getClipDuration(sl.m_7654_(), e.sound);
            pattern = SoundFlashPattern.forClip(duration, ovSyncFlashes);
        }

        for (AlarmBlockEntity alarm : linkedAlarms(level, controller)) {
            if (!(level.m_8055_(alarm.m_58899_()).m_60734_() instanceof AlarmBlock)) continue;
            // Old values are snapshotted to decide whether the running sound must be replayed.
            String oldSound = alarm.selectedSound;
            float oldVol = alarm.volume;
            boolean oldPhys = alarm.soundPhysics;
            int oldRange = alarm.range;
            boolean oldLoop = alarm.loop;
            alarm.flashSpeed = flash;
            alarm.selectedSound = e.sound;
            alarm.volume = vol;
            alarm.soundPhysics = soundPhysics;
            alarm.range = rng;
            alarm.loop = e.loop;

            // Speakers never get a sync pattern and never count as a timing change.
            boolean timingChanged = alarm instanceof SpeakerBlockEntity ? false : alarm.setSoundSync(pattern);

            // Volume moves smaller than 0.05 are ignored. For example, 0.50 to 0.53 does not
            // restart the sound.
            if (alarm.active && (timingChanged || restart
                    || !oldSound.equals(e.sound)
                    || Math.abs(oldVol - vol) >= 0.05f
                    || oldPhys != soundPhysics
                    || oldRange != rng
                    || oldLoop != e.loop)) {
                // Any change to how the sound is played stops and replays the
                // running sound; flash speed alone does not restart it.
                alarm.onSelectedSoundChangedWhileActive(oldSound);
            }
            alarm.m_6596_();
        }
    }

    // --- Editing API ---

    public void setSetup(float newFlash, String newSound, float newVolume, boolean newPhysics, int newRange, boolean newLoop) {
        // NaN fails > < compares, so scrub it before it can be stored as the setup flash.
        flashSpeed = Float.isFinite(newFlash) ? Mth.m_14036_(newFlash, 0f, 5f) : 1f;
        // A null sound is treated as empty, and input is trimmed before validation.
        String sound = newSound == null ? "" : newSound.trim();
        selectedSound = ServerSoundManager.isValidSoundId(sound) ? sound : DEFAULT_SOUND;
        volume = Float.isFinite(newVolume) ? Mth.m_14036_(newVolume, 0f, 1f) : 1f;
        soundPhysics = newPhysics;
        range = SoundRange.clamp(newRange);
        loop = newLoop;
    }

    /** Renames the network, swapping registry buckets while releasing the old name. */
    public void rename(ControllerHost controller, String newName) {
        // Names are trimmed, so " a " renaming a network called "a" is a no-op.
        String name = newName == null ? "" : newName.trim();
        if (name.equals(alarmName)) return;
        Level level = controller.level();
        boolean wasOn = alarmsOn;
        // deactivateAlarms looks alarms up by alarmName, so it must run before the name changes.
        // Reactivation must run after the new name is registered.
        if (wasOn) deactivateAlarms(controller);
        AlarmControllerRegistry.release(level, controller.pos(), alarmName);
        alarmName = name;
        AlarmControllerRegistry.register(level, controller.pos(), name);
        if (wasOn) activateAlarms(controller, false);
    }

    void setFlashSpeed(float v) {
        // A manual flash override cancels any sound-synced flashing.
        ovFlash = v;
        ovSyncFlashes = 0;
        changed();
    }

    void syncFlashesToSound(int flashes) {
        // Clamped to 1..75, so this call always turns sync on. Only setFlashSpeed or resetToSetup
        // turn it off.
        ovSyncFlashes = Mth.m_14045_(flashes, 1, SoundFlashPattern.MAX_FLASHES);
        changed();
    }

    /** Starts the alarm with a sound override. */
    void playSound(String sound, boolean loop) {
        // An invalid id keeps the previous sound override, but the alarm still turns on and
        // restarts.
        if (ServerSoundManager.isValidSoundId(sound)) ovSound = sound;
        ovLoop = loop ? 1 : 0;
        alarmsOn = true;
        restartSound = true;  // the sound must restart: a new override plays from 0
        settingsChanged = powerChanged = true;
    }

    /** Sets the alarm on/off directly. */
    void setPower(boolean on) {
        alarmsOn = on;
        powerChanged = true;
    }

    void changed() {
        settingsChanged = true;
    }

    public Effective effective() {
        Effective e = new Effective();
        e.sound = ovSound.isEmpty() ? selectedSound : ovSound;
        // An override counts when it is ≥ 0 (> 0 for range) and is used unclamped. Setup values
        // are clamped.
        e.volume = ovVolume >= 0 ? ovVolume : Mth.m_14036_(volume, 0f, 1f);
        e.range = ovRange > 0 ? ovRange : SoundRange.clamp(range);
        // ovLoop 1 means on, 0 means off, and a negative value falls back to the setup loop.
        e.loop = ovLoop >= 0 ? ovLoop == 1 : loop;
        e.flash = ovFlash >= 0 ? ovFlash : Mth.m_14036_(flashSpeed, 0f, 5f);
        return e;
    }

    public static final class Effective {
        public String sound;
        public float volume;
        public int range;
        public boolean loop;
        public float flash;
    }
}
