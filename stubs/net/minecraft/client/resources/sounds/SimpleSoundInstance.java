// Stand-in for Minecraft's SimpleSoundInstance: a fixed sound, here only the UI kind the mod makes.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    private SimpleSoundInstance(SoundEvent event, SoundSource source) {
        super(event, source, SoundInstance.m_235150_());
    }

    /** forUI: a MASTER sound heard as-is wherever the listener is (relative, no attenuation, not looping). */
    public static SimpleSoundInstance m_119755_(SoundEvent event, float pitch, float volume) {
        SimpleSoundInstance sound = new SimpleSoundInstance(event, SoundSource.MASTER);
        sound.f_119574_ = pitch;
        sound.f_119573_ = volume;
        sound.f_119580_ = SoundInstance.Attenuation.NONE;
        sound.f_119582_ = true;
        return sound;
    }
}
