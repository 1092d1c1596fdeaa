package net.lornero.simpleMod.client;

import java.util.HashMap;
import java.util.Map;

import net.lornero.simpleMod.AlarmsMod;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-only registry of built-in sounds started by position, keeping at most one tracked
 * instance per block.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientBuiltinSoundPlayer {

    /** The most recently started sound per block position, keyed by {@link BlockPos#asLong()}. */
    private static final Map<Long, RangedSoundInstance> ACTIVE = new HashMap<>();

    private ClientBuiltinSoundPlayer() {}

    public static void play(String soundId, double x, double y, double z,
                            float volume, float pitch, float range, boolean loop) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        ResourceLocation id = ResourceLocation.tryParse(soundId);
        if (id == null) {
            AlarmsMod.LOGGER.warn("Built-in sound id is not a valid ResourceLocation: {}", soundId);
            return;
        }
        SoundEvent event = mc.level.registryAccess().registry(Registries.SOUND_EVENT)
                .flatMap(reg -> reg.getOptional(id)).orElse(null);
        if (event == null) {
            AlarmsMod.LOGGER.warn("Built-in sound not found in registry: {}", soundId);
            return;
        }

        // Positions inside the same block share a key. For example, (10.2, 64.9, -3.5) and (10.8,
        // 64.1, -3.1) both floor to block (10, 64, -4).
        long key = BlockPos.containing(x, y, z).asLong();
        RangedSoundInstance inst = new RangedSoundInstance(event, x, y, z, volume, pitch, range, loop);
        // The new instance always replaces the tracked one. A one-shot displaced by another
        // one-shot keeps playing but can no longer be reached by stopAt or stopAll.
        RangedSoundInstance previous = ACTIVE.put(key, inst);
        // A looping sound at the same spot is stopped; overlapping one-shots are left to finish.
        if (previous != null && (loop || previous.isLooping())) {
            stop(previous);
        }

        mc.getSoundManager().play(inst);
    }

    public static void stopAt(double x, double y, double z) {
        RangedSoundInstance inst = ACTIVE.remove(BlockPos.containing(x, y, z).asLong());
        if (inst != null) {
            stop(inst);
        }
    }

    public static void stopAll() {
        // stop() never touches ACTIVE, so iterating the live values view here is fine; the map is
        // cleared afterwards.
        for (RangedSoundInstance inst : ACTIVE.values()) {
            stop(inst);
        }
        ACTIVE.clear();
    }

    /**
     * Drops sounds that were stopped or finished on their own — e.g. a one-shot that
     * played to its end. Without this the map would leak those entries.
     */
    public static void clientTick() {
        if (ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // Also drops entries the sound manager has already let go of, even when their own stopped
        // flag was never set.
        ACTIVE.values().removeIf(s -> s.isStopped() || !mc.getSoundManager().isActive(s));
    }

    private static void stop(RangedSoundInstance inst) {
        // Flag the instance itself as well as telling the manager, so clientTick sees it as
        // stopped either way.
        inst.stopNow();
        Minecraft.getInstance().getSoundManager().stop(inst);
    }
}
