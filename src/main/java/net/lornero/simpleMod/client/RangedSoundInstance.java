package net.lornero.simpleMod.client;

import net.lornero.simpleMod.utils.SoundRange;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A simple, non-randomized sound with explicit volume and range. */
public class RangedSoundInstance extends AbstractTickableSoundInstance {

    private final float baseVolume;
    private final float range;

    public RangedSoundInstance(SoundEvent event, double x, double y, double z,
                               float volume, float pitch, float range, boolean loop) {
        super(event, SoundSource.BLOCKS, SoundInstance.m_235150_());
        this.f_119575_ = x;
        this.f_119576_ = y;
        this.f_119577_ = z;
        // Volume is clamped to at least 0 and pitch to at least 0.1.
        this.baseVolume = Math.max(0.0F, volume);
        this.f_119574_ = Math.max(0.1F, pitch);
        this.range = range;
        this.f_119578_ = loop;
        this.f_119579_ = 0; // no start delay
        // No built-in attenuation; the volume is computed here, fading toward the range.
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        this.f_119582_ = false;
        // Faded volume is set at construction so the first frame does not play at full base
        // volume.
        this.f_119573_ = this.baseVolume * SoundRange.fade(listenerDistance(), this.range);
    }

    private double listenerDistance() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player the source is treated as infinitely far away.
        return player == null ? Double.MAX_VALUE
                : Math.sqrt(player.m_20275_(this.f_119575_, this.f_119576_, this.f_119577_));
    }

    @Override
    public void m_7788_() {
        double dist = listenerDistance();
        // A looping sound stops for good once the listener is well past its range,
        // instead of playing on at near-zero volume.
        if (this.f_119578_ && dist > this.range + SoundRange.CLIENT_DROP_MARGIN) {
            m_119609_();
            return;
        }
        // Recompute the faded volume every tick.
        this.f_119573_ = this.baseVolume * SoundRange.fade(dist, this.range);
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    /** Stops playback immediately. */
    public void stopNow() {
        m_119609_();
    }
}
