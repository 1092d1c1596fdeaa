package net.lornero.simpleMod.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.lornero.simpleMod.AlarmsMod;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;
import net.lornero.simpleMod.utils.ServerSoundManager;
import net.lornero.simpleMod.utils.SoundRange;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.openal.AL10;
import org.lwjgl.system.MemoryUtil;

/**
 * Client-side player for custom alarm sounds. Sound files ({@code .mp3} or {@code .wav}) are
 * decoded to mono 16-bit PCM off the client thread, kept in an LRU cache shared by all alarms,
 * and played through OpenAL at the alarm's block position. Built-in sound playback is ticked and
 * stopped through {@link ClientBuiltinSoundPlayer}.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientAudioPlayer {

    /**
     * Keyed by BlockPos.asLong(), so each block plays at most one custom sound. Starting a new one
     * at the same block replaces the old one.
     */
    private static final Map<Long, ActiveSound> ACTIVE = new ConcurrentHashMap<>();

    /**
     * Maximum number of decoded custom sounds to keep cached. Audio buffers can be megabytes for
     * long tracks; the LRU eviction below caps total RAM use.
     */
    private static final int PCM_CACHE_MAX_ENTRIES = 32;
    /**
     * 64 MiB. Mono 16-bit at 44100 Hz is 88,200 bytes per second, so the cap holds about 12.7
     * minutes of audio.
     */
    private static final long PCM_CACHE_MAX_BYTES = 64L * 1024 * 1024;

    /**
     * Decoded mono-PCM cache: sound name → raw PCM bytes (16-bit LE) + sample rate. Populated on a
     * background decoder thread; consumed by {@link #startPlayback} on the client thread. Bounded
     * in two ways:
     * <ul>
     *   <li>Entry count: LRU eviction when access-ordered map exceeds {@link #PCM_CACHE_MAX_ENTRIES}.</li>
     *   <li>Byte budget: enforced explicitly in {@link #cachePcm} after a successful decode.</li>
     * </ul>
     */
    private static final Map<String, CachedPcm> PCM_CACHE = Collections.synchronizedMap(
        new LinkedHashMap<String, CachedPcm>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CachedPcm> eldest) {
                // Runs after each put. Because the map is access-ordered (the true above), eldest
                // is the least recently read or written entry, and get() in play counts as a use.
                if (size() > PCM_CACHE_MAX_ENTRIES) {
                    AlarmsMod.LOGGER.debug("Evicting LRU PCM cache entry '{}' (entry count cap {})",
                            eldest.getKey(), PCM_CACHE_MAX_ENTRIES);
                    return true;
                }
                return false;
            }
        });

    /**
     * Sound name and block of each decode running in a background thread. Cache-miss callers add
     * the pair here before kicking off the worker, and the worker removes it on completion. Used to
     * avoid re-spawning a decode thread if the same alarm re-rings before the first decode
     * finishes; another block playing the same sound decodes for itself.
     */
    private static final Set<String> DECODING_NOW = ConcurrentHashMap.newKeySet();

    private ClientAudioPlayer() {}

    /**
     * Plays a custom sound at the given block position. Cached PCM plays right away; otherwise the
     * file is decoded on a background thread and played once decoding finishes.
     */
    public static void play(String soundName, double x, double y, double z,
                            float volume, float pitch, boolean soundPhysics,
                            float range, boolean loop) {
        // Computed once. The ACTIVE key and the decode thread name are both derived from it.
        BlockPos pos = BlockPos.containing(x, y, z);

        // Fast path: PCM already cached. Skip decode entirely.
        CachedPcm cached = PCM_CACHE.get(soundName);
        if (cached != null) {
            stopAt(x, y, z);
            Minecraft.getInstance().execute(() ->
                    startPlayback(soundName, pos, cached.monoPcmLE, cached.sampleRate,
                            volume, pitch, soundPhysics, range, loop));
            return;
        }

        // Re-entrance: this block is already decoding this sound — bail rather than spawning a
        // second worker.
        String claim = soundName + "@" + pos.asLong();
        if (!DECODING_NOW.add(claim)) {
            return;
        }

        // Resolve the sound file on disk.
        Path soundFile = findSoundFile(soundName);
        if (soundFile == null) {
            // The claim must be released on every early exit; otherwise this block could never
            // decode this sound again.
            DECODING_NOW.remove(claim);
            AlarmsMod.LOGGER.warn("Custom sound file not found on disk: {}", soundName);
            showActionBar(Component.literal("Custom sound missing: " + soundName));
            return;
        }

        // Decode off the client thread; on completion, cache the buffer and start playback
        // back on the client thread.
        long decodeStartNanos = System.nanoTime();
        showActionBar(Component.literal("§7Loading custom sound: " + soundName + "..."));
        // Stop any sound still playing at this position so we don't double-play.
        stopAt(x, y, z);

        Thread decodeThread = new Thread(() -> {
            try {
                int[] sampleRateOut = new int[1];
                byte[] monoPcm = decodeToMonoPCM16LE(soundFile, sampleRateOut);
                // Empty results are not cached, so the next play tries the decode again.
                if (monoPcm == null || monoPcm.length == 0) {
                    AlarmsMod.LOGGER.warn("Decoded zero bytes from {}", soundFile);
                    showActionBar(Component.literal("§cCustom sound decode failed: " + soundName));
                    return;
                }
                int sampleRate = sampleRateOut[0];
                long decodeMs = (System.nanoTime() - decodeStartNanos) / 1_000_000L;
                AlarmsMod.LOGGER.info("Decoded {} in {}ms ({} bytes mono PCM @ {} Hz)",
                        soundFile.getFileName(), decodeMs, monoPcm.length, sampleRate);
                // Cached before playback is queued, so a re-ring from this point on takes the fast
                // path.
                cachePcm(soundName, new CachedPcm(monoPcm, sampleRate));
                // Hop back to the client thread to own the OpenAL source handle.
                Minecraft.getInstance().execute(() ->
                        startPlayback(soundName, pos, monoPcm, sampleRate,
                                volume, pitch, soundPhysics, range, loop));
            } catch (Throwable t) {
                // Failures are not cached. The finally block still releases the claim, so the next
                // play retries.
                AlarmsMod.LOGGER.error("Failed to decode {}: {}", soundFile, t.toString(), t);
                showActionBar(Component.literal("§cCustom sound failed: " + t.getClass().getSimpleName()));
            } finally {
                DECODING_NOW.remove(claim);
            }
        }, "AsterionAlarms-decode-" + pos.asLong());
        // A daemon thread, so an unfinished decode does not keep the JVM alive on exit.
        decodeThread.setDaemon(true);
        decodeThread.start();
    }

    /** Drops any cached PCM buffer for the named custom sound. */
    public static void invalidateCachedPcm(String soundName) {
        // The next play reads the file again. Sounds already playing keep their own OpenAL buffer.
        PCM_CACHE.remove(soundName);
    }

    /**
     * Inserts {@code pcm} into the LRU cache, enforcing both the entry-count cap (via
     * {@link #PCM_CACHE}'s removeEldestEntry hook) and the byte budget. If the new entry would
     * exceed the byte budget, entries are evicted least-recently-used first until the budget fits —
     * but the new entry is always inserted so it can play this session at least.
     */
    private static void cachePcm(String soundName, CachedPcm pcm) {
        // Locks the synchronized map's own monitor, which makes the size sum, the evictions and
        // the put one step. It also guards the manual iteration.
        synchronized (PCM_CACHE) {
            long currentBytes = 0;
            for (CachedPcm v : PCM_CACHE.values()) currentBytes += v.monoPcmLE.length;
            long projected = currentBytes + pcm.monoPcmLE.length;
            if (projected > PCM_CACHE_MAX_BYTES) {
                Iterator<Map.Entry<String, CachedPcm>> it = PCM_CACHE.entrySet().iterator();
                // Iteration runs least recently used first. Example: 60 MB cached plus a new 10 MB
                // entry projects 70 MB, so the oldest entries go until the total is at most 64 MB.
                // An entry over 64 MB on its own empties the cache and is still stored.
                while (it.hasNext() && projected > PCM_CACHE_MAX_BYTES) {
                    Map.Entry<String, CachedPcm> eldest = it.next();
                    projected -= eldest.getValue().monoPcmLE.length;
                    AlarmsMod.LOGGER.debug("Evicting LRU PCM cache entry '{}' ({} bytes, total cap {} MB)",
                            eldest.getKey(), eldest.getValue().monoPcmLE.length, PCM_CACHE_MAX_BYTES / (1024 * 1024));
                    it.remove();
                }
            }
            // This put can additionally trigger the entry-count eviction.
            PCM_CACHE.put(soundName, pcm);
        }
    }

    /** Push a one-line action-bar message on the client thread (best-effort). */
    private static void showActionBar(Component msg) {
        Minecraft.getInstance().execute(() -> {
            // Checked when the task runs on the client thread. Messages are dropped while there is
            // no player.
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.displayClientMessage(msg, true);
            }
        });
    }

    /** Stop any sound currently playing at the given block-position coordinates. */
    public static void stopAt(double x, double y, double z) {
        // Must match the key startPlayback stores. BlockPos.containing maps any point inside a
        // block to the same entry.
        long key = BlockPos.containing(x, y, z).asLong();
        ActiveSound existing = ACTIVE.remove(key);
        if (existing == null) return;
        // OpenAL calls have to happen on the client thread
        Minecraft.getInstance().execute(existing::dispose);
    }

    public static void stopAll() {
        ClientBuiltinSoundPlayer.stopAll();
        // Built-in sounds are stopped separately and immediately; custom ones are stopped on the
        // client thread.
        Minecraft.getInstance().execute(() -> {
            for (ActiveSound sound : ACTIVE.values()) sound.dispose();
            ACTIVE.clear();
        });
    }

    // --- OpenAL playback (must run on the client thread) ---

    private static void startPlayback(String soundName, BlockPos pos, byte[] monoPcmLE, int sampleRate,
                                      float volume, float pitch, boolean soundPhysics,
                                      float range, boolean loop) {
        // 1) Allocate a fresh source+buffer pair
        int sourceID = AL10.alGenSources();
        int bufferID = AL10.alGenBuffers();

        // 2) Upload PCM into the buffer (mono 16-bit little-endian)
        ByteBuffer buf = MemoryUtil.memAlloc(monoPcmLE.length);
        try {
            buf.order(ByteOrder.nativeOrder()).put(monoPcmLE).flip();
            AL10.alBufferData(bufferID, AL10.AL_FORMAT_MONO16, buf, sampleRate);
        } finally {
            // alBufferData copies the samples into OpenAL, so the native buffer can be freed right
            // after the upload.
            MemoryUtil.memFree(buf);
        }

        // 3) Configure the source for positioned playback
        AL10.alSourcei(sourceID, AL10.AL_BUFFER, bufferID);
        // Centre of the block, the same point clientTick measures distance from.
        AL10.alSource3f(sourceID, AL10.AL_POSITION, pos.getX() + 0.5f, pos.getY() + 0.5f, pos.getZ() + 0.5f);
        // Start silent; clientTick() applies the actual gain.
        AL10.alSourcef(sourceID, AL10.AL_GAIN, 0f);
        // OpenAL requires pitch greater than 0, so the value is floored at 0.1.
        AL10.alSourcef(sourceID, AL10.AL_PITCH, Math.max(0.1f, pitch));
        // Rolloff 0 turns off OpenAL's own distance attenuation. Loudness comes only from the gain
        // set in clientTick; position still gives direction.
        AL10.alSourcef(sourceID, AL10.AL_ROLLOFF_FACTOR, 0f);
        AL10.alSourcef(sourceID, AL10.AL_REFERENCE_DISTANCE, 0f);
        AL10.alSourcef(sourceID, AL10.AL_MAX_DISTANCE, 1_000_000f);
        AL10.alSourcei(sourceID, AL10.AL_SOURCE_RELATIVE, AL10.AL_FALSE);
        AL10.alSourcei(sourceID, AL10.AL_LOOPING, loop ? AL10.AL_TRUE : AL10.AL_FALSE);

        // 3.5) Sound Physics Remastered hook.
        SoundPhysicsCompat.process(sourceID, pos, soundName);

        // Started only after the Sound Physics hook, so its settings apply from the first sample.
        AL10.alSourcePlay(sourceID);

        // 4) Track the active sound for this position
        ActiveSound active = new ActiveSound(sourceID, bufferID, pos, Math.max(0f, volume), range, loop);
        ActiveSound replaced = ACTIVE.put(pos.asLong(), active);
        // Covers a sound that stopAt did not catch, for example two decodes finishing for the same
        // block.
        if (replaced != null) replaced.dispose();
    }

    // --- Per-tick update: drive effective gain from distance + global settings ---

    public static void clientTick() {
        // Tick built-in sound playback too — independent of the custom ACTIVE map.
        ClientBuiltinSoundPlayer.clientTick();

        // Built-in sounds are ticked before this early return, so they still update when no custom
        // sound is active.
        if (ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        double px = mc.player.getX(), py = mc.player.getY(), pz = mc.player.getZ();

        // Scale by vanilla master × blocks volume, like vanilla block sounds.
        float masterVol = mc.options.getSoundSourceVolume(SoundSource.MASTER);
        float blocksVol = mc.options.getSoundSourceVolume(SoundSource.BLOCKS);
        // Example: master 0.5 and blocks 0.8 give 0.4.
        float settingsMultiplier = Math.max(0f, masterVol * blocksVol);

        Iterator<Map.Entry<Long, ActiveSound>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            ActiveSound sound = it.next().getValue();
            // Entries disposed elsewhere (stopAt, a replacement) are pruned here.
            if (sound.disposed.get()) {
                it.remove();
                continue;
            }

            double dx = sound.pos.getX() + 0.5 - px;
            double dy = sound.pos.getY() + 0.5 - py;
            double dz = sound.pos.getZ() + 0.5 - pz;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // Looping sounds never count as finished. They end only by range or by an explicit
            // stop.
            boolean finished = !sound.loop
                    && AL10.alGetSourcei(sound.sourceID, AL10.AL_SOURCE_STATE) == AL10.AL_STOPPED;
            // Example: range 16 disposes a loop beyond 48 blocks, and walking back does not
            // restart it. Non-looping sounds keep playing out of range, with their gain from fade.
            boolean outOfRange = sound.loop && dist > sound.range + SoundRange.CLIENT_DROP_MARGIN;

            if (finished || outOfRange) {
                it.remove();
                sound.dispose();
                continue;
            }

            float gain = sound.configuredGain * SoundRange.fade(dist, sound.range) * settingsMultiplier;
            // Gain is pushed only when it moves by more than 0.005. lastAppliedGain starts at -1,
            // so the first tick always applies it.
            if (Math.abs(gain - sound.lastAppliedGain) > 0.005f) {
                AL10.alSourcef(sound.sourceID, AL10.AL_GAIN, gain);
                sound.lastAppliedGain = gain;
            }
        }
    }

    // --- Sound file lookup ---

    /** Finds the sound file for {@code baseName} as {@code .mp3} or {@code .wav}, at most 5 MB. */
    private static Path findSoundFile(String baseName) {
        // Defense-in-depth path traversal protection
        if (!ServerSoundManager.isValidCustomName(baseName)) return null;
        // .mp3 wins over .wav when both exist.
        for (String ext : new String[]{".mp3", ".wav"}) {
            Path candidate = CustomSoundPack.resolveSoundFile(baseName + ext);
            try {
                // Symbolic links are skipped rather than followed.
                if (candidate == null || !Files.isRegularFile(candidate,
                        LinkOption.NOFOLLOW_LINKS)) continue;
                // 5 MiB is 5,242,880 bytes. A too-large .mp3 returns null without trying the .wav.
                if (Files.size(candidate) <= ServerSoundManager.MAX_FILE_SIZE) return candidate;
                return null;
            } catch (IOException ignored) {
                // keep looking
            }
        }
        return null;
    }

    // --- Audio decoding ---

    /**
     * Decodes {@code file} to mono 16-bit little-endian PCM, returning the raw bytes and writing
     * the source sample rate to {@code sampleRateOut[0]}. Throws on read/decode failure.
     *
     * <p>Per-extension:
     * <ul>
     *   <li>{@code .mp3} → JLayer.</li>
     *   <li>{@code .wav/.aiff/.au} → JavaSound (linear decode + downmix to mono).</li>
     *   <li>Anything else → throws.</li>
     * </ul>
     */
    private static byte[] decodeToMonoPCM16LE(Path file, int[] sampleRateOut) throws Exception {
        String name = file.getFileName().toString().toLowerCase();
        // The extension check is case-insensitive because of toLowerCase.
        if (name.endsWith(".mp3")) return decodeMp3(file, sampleRateOut);
        if (name.endsWith(".wav") || name.endsWith(".aiff") || name.endsWith(".au")) {
            return decodeJavaSound(file, sampleRateOut);
        }
        throw new IOException("Unsupported audio format: " + name);
    }

    private static byte[] decodeMp3(Path file, int[] sampleRateOut) throws Exception {
        try (InputStream in = Files.newInputStream(file)) {
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int sampleRate = -1;
            int channels = -1;
            Header frame;
            // Sample rate and channel count come from the first frame only; later frames are read
            // as if they match.
            while ((frame = bitstream.readFrame()) != null) {
                SampleBuffer sampleBuffer = (SampleBuffer) decoder.decodeFrame(frame, bitstream);
                if (sampleRate < 0) {
                    sampleRate = sampleBuffer.getSampleFrequency();
                    channels = sampleBuffer.getChannelCount();
                }
                short[] samples = sampleBuffer.getBuffer();
                int count = sampleBuffer.getBufferLength();
                writeMonoPCM(samples, count, channels, out);
                // The frame must be closed before the next readFrame.
                bitstream.closeFrame();
            }
            // If no frame decodes, the rate stays -1 and the output is empty, which play treats as
            // a failure.
            sampleRateOut[0] = sampleRate;
            return out.toByteArray();
        }
    }

    private static byte[] decodeJavaSound(Path file, int[] sampleRateOut) throws Exception {
        // Read all bytes up front so the file isn't held open while decoding.
        byte[] raw = Files.readAllBytes(file);
        // AudioSystem needs a stream with mark/reset to detect the format, and
        // ByteArrayInputStream provides it.
        try (AudioInputStream src = AudioSystem.getAudioInputStream(new ByteArrayInputStream(raw))) {
            AudioFormat srcFmt = src.getFormat();
            // Always decode to PCM_SIGNED 16-bit at the source's native rate + channel count.
            AudioFormat pcmFmt = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    srcFmt.getSampleRate(), 16, srcFmt.getChannels(),
                    srcFmt.getChannels() * 2,    // bytes per frame
                    srcFmt.getSampleRate(), /*bigEndian*/ false);

            // A source already in the target format is read as is; otherwise it is converted, or
            // an exception is thrown.
            AudioInputStream pcm = srcFmt.matches(pcmFmt) ? src : tryConvert(pcmFmt, src, file);
            byte[] pcmBytes = pcm.readAllBytes();
            int channels = pcmFmt.getChannels();
            // Fractional sample rates are truncated.
            sampleRateOut[0] = (int) pcmFmt.getSampleRate();
            if (channels == 1) return pcmBytes;

            // Downmix to mono: average the channels of each frame.
            int frameSize = channels * 2;
            // A trailing partial frame is dropped.
            int frames = pcmBytes.length / frameSize;
            ByteArrayOutputStream out = new ByteArrayOutputStream(frames * 2);
            // Match mp3 path byte order (little-endian short) for the upload to OpenAL.
            for (int f = 0; f < frames; f++) {
                int sum = 0;
                int base = f * frameSize;
                for (int c = 0; c < channels; c++) {
                    int lo = pcmBytes[base + c * 2] & 0xff;
                    byte hi = pcmBytes[base + c * 2 + 1];
                    // Only the low byte is masked, so the sign comes from the high byte. Example:
                    // lo 0xFF, hi 0x01 gives 511.
                    sum += (short) ((hi << 8) | lo);
                }
                // Division truncates toward zero. The average lies between the inputs, so it fits
                // a short: 30000 and 20000 sum to 50000 and give 25000.
                short mono = (short) (sum / channels);
                out.write(mono & 0xff);
                out.write((mono >> 8) & 0xff);
            }
            return out.toByteArray();
        }
    }

    private static AudioInputStream tryConvert(AudioFormat target, AudioInputStream src, Path file)
            throws UnsupportedAudioFileException {
        if (AudioSystem.isConversionSupported(target, src.getFormat())) {
            return AudioSystem.getAudioInputStream(target, src);
        }
        throw new UnsupportedAudioFileException(
                "Cannot convert " + src.getFormat() + " → " + target + " for " + file);
    }

    private static void writeMonoPCM(short[] samples, int count, int channels, ByteArrayOutputStream out) {
        if (channels <= 1) {
            for (int i = 0; i < count; i++) {
                short s = samples[i];
                out.write(s & 0xff);
                out.write((s >> 8) & 0xff);
            }
            return;
        }
        // Samples are interleaved. The bound reads only complete frames, so a trailing partial
        // frame is dropped.
        for (int i = 0; i + (channels - 1) < count; i += channels) {
            int sum = 0;
            for (int c = 0; c < channels; c++) sum += samples[i + c];
            short mono = (short) (sum / channels);
            out.write(mono & 0xff);
            out.write((mono >> 8) & 0xff);
        }
    }

    // --- Data classes ---

    /**
     * Decoded mono-PCM cache entry. Holds the raw little-endian PCM bytes plus the source sample
     * rate so {@link #startPlayback} can upload directly to OpenAL without re-decoding.
     */
    private static final class CachedPcm {
        final byte[] monoPcmLE;
        final int sampleRate;
        CachedPcm(byte[] monoPcmLE, int sampleRate) {
            this.monoPcmLE = monoPcmLE;
            this.sampleRate = sampleRate;
        }
    }

    private static final class ActiveSound {
        final int sourceID;
        final int bufferID;
        final BlockPos pos;
        final float configuredGain;
        final float range;
        final boolean loop;
        final AtomicBoolean disposed = new AtomicBoolean(false);
        /**
         * -1 is never a real gain, so the first tick always applies one.
         */
        float lastAppliedGain = -1f;

        ActiveSound(int sourceID, int bufferID, BlockPos pos, float configuredGain, float range, boolean loop) {
            this.sourceID = sourceID;
            this.bufferID = bufferID;
            this.pos = pos;
            this.configuredGain = configuredGain;
            this.range = range;
            this.loop = loop;
        }

        void dispose() {
            // Only the first call frees anything. Repeated calls, for example from stopAll and a
            // replacement, return at once.
            if (!disposed.compareAndSet(false, true)) return;
            try {
                if (AL10.alIsSource(sourceID)) {
                    AL10.alSourceStop(sourceID);
                    // The buffer is detached before the source is deleted; OpenAL refuses to
                    // delete a buffer still attached to a source.
                    AL10.alSourcei(sourceID, AL10.AL_BUFFER, 0);
                    AL10.alDeleteSources(sourceID);
                }
                if (AL10.alIsBuffer(bufferID)) AL10.alDeleteBuffers(bufferID);
            } catch (Throwable t) {
                AlarmsMod.LOGGER.warn("Error disposing OpenAL source at {}: {}", pos, t.toString());
            }
        }
    }
}
