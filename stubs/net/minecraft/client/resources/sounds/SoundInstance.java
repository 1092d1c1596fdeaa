// Stand-in for Minecraft's SoundInstance: one sound to play, with where, how loud and whether it loops.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    enum Attenuation {
        NONE,
        LINEAR
    }

    ResourceLocation getLocation();

    SoundSource getSource();

    boolean isLooping();

    boolean isRelative();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    Attenuation getAttenuation();

    /** canStartSilent: whether the sound manager starts it while its volume is 0. */
    default boolean m_7784_() {
        return false;
    }

    /** createUnseededRandom */
    static RandomSource m_235150_() {
        return RandomSource.create();
    }
}
