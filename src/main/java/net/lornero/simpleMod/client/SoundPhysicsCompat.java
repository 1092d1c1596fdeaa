/*
 * Passes a custom sound's source id, block-centre position and id to a static method found by
 * reflection, but only while the mod with id sound_physics_remastered is loaded. The Method is
 * looked up once and cached. Any reflective or linkage failure is caught and logged just once, so
 * playback goes ahead either way.
 */
package net.lornero.simpleMod.client;

import java.lang.reflect.Method;

import net.lornero.simpleMod.AlarmsMod;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.fml.ModList;

/**
 * Reports custom sounds to Sound Physics Remastered, when it is installed, through
 * reflection so they receive its acoustic processing.
 */
final class SoundPhysicsCompat {
    /**
     * Set before the lookup, so a failed lookup is never retried. processSound then stays null and
     * later calls return early.
     */
    private static boolean lookupAttempted;
    private static Method processSound;
    private static boolean failureLogged;

    private SoundPhysicsCompat() {}

    /**
     * Each coordinate is shifted by 0.5 to the block's centre, e.g. BlockPos (10, 64, -3) becomes
     * (10.5, 64.5, -2.5). The id is placed under the custom/ path with soundName unchanged.
     */
    static void process(int sourceId, BlockPos pos, String soundName) {
        if (!ModList.get().isLoaded("sound_physics_remastered")) return;
        try {
            Method method = resolveMethod();
            if (method == null) return;

            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                    "asterionalarms", "custom/" + soundName);
            // A null target works only because the looked-up method is static.
            method.invoke(
                    null,
                    sourceId,
                    pos.getX() + 0.5,
                    pos.getY() + 0.5,
                    pos.getZ() + 0.5,
                    SoundSource.BLOCKS,
                    id
            );
        } catch (ReflectiveOperationException | LinkageError e) {
            // Sound Physics Remastered is an optional integration; never let its API
            // drift prevent an alarm (or the client mod) from starting.
            if (!failureLogged) {
                failureLogged = true;
                AlarmsMod.LOGGER.warn(
                        "Sound Physics Remastered integration is unavailable; custom alarm will play normally",
                        e);
            }
        }
    }

    private static Method resolveMethod() throws ReflectiveOperationException {
        if (!lookupAttempted) {
            lookupAttempted = true;
            Class<?> soundPhysics = Class.forName("com.sonicether.soundphysics.SoundPhysics");
            processSound = soundPhysics.getMethod(
                    "processSound",
                    int.class,
                    double.class,
                    double.class,
                    double.class,
                    SoundSource.class,
                    ResourceLocation.class
            );
        }
        return processSound;
    }
}
