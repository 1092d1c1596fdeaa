// Stand-in for Minecraft's SoundManager: keeps the playing sound instances and ticks the tickable ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /**
     * Starts the sound unless it is already playing, already stopped, or silent without m_7784_ (canStartSilent).
     * Sounds have no length here: one stays playing until stopped (by stop, stopAll, or a tickable stopping itself).
     */
    public void play(SoundInstance sound) {
        if (playing.contains(sound)) return;
        if (sound instanceof TickableSoundInstance t && t.isStopped()) return;
        if (sound.getVolume() <= 0.0F && !sound.m_7784_()) return;
        playing.add(sound);
    }

    /** play */
    public void m_120367_(SoundInstance sound) {
        play(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** Called by the client each tick: ticks each tickable sound and drops the ones that stopped. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance t) {
                if (!t.isStopped()) t.m_7788_();
                if (t.isStopped()) playing.remove(sound);
            }
        }
    }

    public void stopAll() {
        playing.clear();
    }

    /** The sounds playing now, oldest first. */
    public List<SoundInstance> getPlaying() {
        return List.copyOf(playing);
    }
}
