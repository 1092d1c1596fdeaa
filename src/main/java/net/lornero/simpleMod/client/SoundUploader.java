package net.lornero.simpleMod.client;

import com.asterion.logic.api.client.ScreenContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.network.messages.UploadCustomSoundPacket;
import net.lornero.simpleMod.utils.AudioDurationEstimator;
import net.lornero.simpleMod.utils.ServerSoundManager;
import net.lornero.simpleMod.utils.SoundRange;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Client helper for picking a custom MP3/WAV, validating it (size, format, and audio duration via
 * {@link AudioDurationEstimator}), and uploading it to the server through chunked network packets.
 * Also provides sound-catalog and preview helpers used by the alarm editor screen.
 */
public final class SoundUploader {

    /** Prefix used to namespace custom sounds in sound event IDs. */
    public static final String CUSTOM_PREFIX = "asterionalarms:custom/";

    /** Built-in alarm sounds shipped with the mod. */
    public static final List<String> BUILTIN_SOUNDS = List.of(
            "asterionalarms:alarm_01t",
            "asterionalarms:alarm_buzzer",
            "asterionalarms:scp_alarm1",
            "asterionalarms:scp_alarm4",
            "asterionalarms:scp_alarm5",
            "asterionalarms:warhead_alarm"
    );

    /** Just-uploaded sounds the registry may not have reported yet — kept in the picker. */
    private static final Set<String> RECENT = ConcurrentHashMap.newKeySet();

    /**
     * Static helpers only; never instantiated.
     */
    private SoundUploader() {}

    // ------------------------------------------------------------------
    // Sound catalog
    // ------------------------------------------------------------------

    /** All usable sounds: built-ins + server-registered customs + recent uploads (deduped). */
    public static List<String> allSounds() {
        // Built-ins come first and keep their order. contains() keeps the first copy, so a recent
        // upload the registry now reports is listed once, under the registered entries.
        List<String> out = new ArrayList<>(BUILTIN_SOUNDS);
        for (String name : CustomSoundPack.getRegisteredSounds()) {
            String id = CUSTOM_PREFIX + name;
            if (!out.contains(id)) out.add(id);
        }
        for (String id : RECENT) {
            if (!out.contains(id)) out.add(id);
        }
        return out;
    }

    /**
     * Only IDs under CUSTOM_PREFIX count as custom. A null sound throws.
     */
    public static boolean isCustom(String sound) {
        return sound.startsWith(CUSTOM_PREFIX);
    }

    // ------------------------------------------------------------------
    // Preview
    // ------------------------------------------------------------------

    /** Preview the selected sound at the player's location (built-in: sound engine; custom: ClientAudioPlayer). */
    public static void preview(ScreenContext screen, String sound, float volume, boolean soundPhysics) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // Clamped to 0..1, e.g. 1.4 becomes 1.0 and -0.2 becomes 0, which then ends at the
        // silent-volume toast.
        float vol = Math.max(0f, Math.min(1f, volume));
        if (vol <= 0f) {
            screen.toast("\u00a7eVolume is 0 \u2014 the alarm would be silent.");
            return;
        }

        LocalPlayer p = mc.f_91074_;
        if (isCustom(sound)) {
            // The name after the prefix is what ClientAudioPlayer is given; the prefix itself is
            // never passed on.
            String name = sound.substring(CUSTOM_PREFIX.length());
            ClientAudioPlayer.stopAt(p.m_20185_(), p.m_20186_(), p.m_20189_());
            ClientAudioPlayer.play(name, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    vol, 1f, soundPhysics, SoundRange.DEFAULT, false);
            screen.toast("\u00a7aPlaying: " + name);
        } else {
            // rl may be null for an ID that doesn't parse. Both that and an unregistered ID end at
            // the not-found toast.
            ResourceLocation rl = ResourceLocation.m_135820_(sound);
            SoundEvent event = rl == null ? null : BuiltInRegistries.f_256894_.m_7745_(rl);
            if (event == null) {
                screen.toast("\u00a7cSound not found: " + sound);
                return;
            }
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(event, 1.0F, vol));
            screen.toast("\u00a7aPlaying: " + rl.m_135815_());
        }
    }

    // ------------------------------------------------------------------
    // Upload
    // ------------------------------------------------------------------

    /**
     * Opens a native file dialog on a background thread, validates the chosen file's duration,
     * and streams it to the server in chunks. Reports progress/results via {@code screen} toasts.
     */
    public static void openDialog(ScreenContext screen) {
        AlarmsMod.LOGGER.info("[AsterionAlarms] Upload button clicked — opening file picker");
        // Run the blocking dialog off the render thread so the game keeps going.
        new Thread(() -> upload(screen), "AsterionAlarms-FileDialog").start();
    }

    /**
     * Runs on the dialog thread. A cancelled dialog and an interrupted upload return without a
     * toast; every other exit reports one.
     */
    private static void upload(ScreenContext screen) {
        String filePath;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Memory from the stack is valid only inside this try. flip() resets the position so
            // both patterns are passed. The returned path is a Java String and outlives the block.
            PointerBuffer filters = stack.mallocPointer(2);
            filters.put(stack.UTF8("*.mp3"));
            filters.put(stack.UTF8("*.wav"));
            filters.flip();

            filePath = TinyFileDialogs.tinyfd_openFileDialog(
                    "Select Audio File (MP3 / WAV)", "", filters, "Audio (*.mp3, *.wav)", false);
        }

        // Null means the dialog was cancelled.
        if (filePath == null) return;

        Path path = Paths.get(filePath);
        byte[] data;
        try {
            data = Files.readAllBytes(path);
        } catch (IOException e) {
            AlarmsMod.LOGGER.error("[AsterionAlarms] Failed to read chosen file", e);
            screen.toast("\u00a7cFailed to read file.");
            return;
        }

        // MAX_FILE_SIZE is 5,242,880 bytes. The check runs after the whole file is read.
        if (data.length > ServerSoundManager.MAX_FILE_SIZE) {
            screen.toast("\u00a7cFile too large! Max 5 MB.");
            return;
        }
        // Only the leading bytes are checked here; the duration read below is the deeper test.
        if (detectAudio(data) == null) {
            screen.toast("\u00a7cNot a valid MP3 or WAV file!");
            return;
        }

        // Verify the actual audio duration so we fail fast with a clear message.
        double durationSec = AudioDurationEstimator.estimateSeconds(data);
        // A negative estimate is treated as unreadable, not as a short clip.
        if (durationSec < 0) {
            screen.toast("\u00a7cCouldn't read audio duration \u2014 file may be corrupt.");
            return;
        }
        if (durationSec > ServerSoundManager.MAX_CLIP_SECONDS) {
            screen.toast(String.format(Locale.ROOT, "\u00a7cClip too long! %.1fs (max %.0fs).",
                    durationSec, ServerSoundManager.MAX_CLIP_SECONDS));
            return;
        }

        String fileName = path.getFileName().toString();
        List<UploadCustomSoundPacket> chunks = UploadCustomSoundPacket.split(fileName, data);
        final int total = chunks.size();

        screen.toast(String.format(Locale.ROOT, "\u00a7eUploading '%s'\u2026 0%%", fileName), 1200);

        // Starting at 0 makes the first chunk always update the toast.
        long lastToastMs = 0L;
        for (int i = 0; i < total; i++) {
            try {
                AlarmsMod.sendToServer(chunks.get(i));
            } catch (Throwable t) {
                // If the connection died under us, abort the upload gracefully and
                // keep the client process alive.
                AlarmsMod.LOGGER.warn(
                        "[AsterionAlarms] Upload aborted on chunk {}/{}: {}",
                        i + 1, total, t.toString());
                screen.toast("\u00A7cUpload aborted - connection lost.");
                return;
            }

            // Throttle the progress toast (~10 updates/sec) so we don't flood the HUD.
            long now = System.currentTimeMillis();
            if (now - lastToastMs >= 100L || i == total - 1) {
                // Multiplied as long before dividing, e.g. 3 of 7 chunks gives 300 / 7 = 42%. The
                // last chunk always shows 100%.
                int pct = (int) (((i + 1) * 100L) / total);
                screen.toast(
                        String.format(Locale.ROOT, "\u00a7eUploading '%s'\u2026 %d%%", fileName, pct),
                        1200);
                lastToastMs = now;
            }

            // Small pacing gap between chunks.
            if (i + 1 < total) {
                try {
                    // 5 ms between chunks, none after the last, e.g. 40 chunks add about 195 ms.
                    Thread.sleep(5L);
                } catch (InterruptedException ie) {
                    // Keeps the interrupt flag set. The upload stops without a toast and without
                    // adding to RECENT.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        screen.toast("\u00a7aUpload complete \u2014 waiting for server\u2026", 100);

        // Optimistically expose the sound in the picker for the short window before the server
        // packet returns the updated list.
        String base = ServerSoundManager.stripExtension(
                ServerSoundManager.sanitizeFileName(fileName, data));
        // Added only after every chunk was sent. The ID is built with ServerSoundManager's helpers
        // from the same file name and bytes that were sent.
        RECENT.add(CUSTOM_PREFIX + base);
    }

    /** Basic magic-number check: WAV (RIFF) or MP3 (ID3 or frame sync bytes). */
    private static String detectAudio(byte[] data) {
        // At least 4 bytes are required even though the MP3 checks read fewer.
        if (data == null || data.length < 4) return null;
        if (data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') return ".wav";
        if (data[0] == 'I' && data[1] == 'D' && data[2] == '3') return ".mp3";
        // Frame sync needs 0xFF followed by a byte whose top three bits are set, e.g. FF FB passes
        // and FF 1B fails.
        if ((data[0] & 0xFF) == 0xFF && (data[1] & 0xE0) == 0xE0) return ".mp3";
        return null;
    }

    private static String stripExtension(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        for (String ext : new String[]{".mp3", ".wav", ".ogg"}) {
            if (lower.endsWith(ext)) return fileName.substring(0, fileName.length() - ext.length());
        }
        return fileName;
    }
}
