package net.lornero.simpleMod.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.lornero.simpleMod.AlarmsMod;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Server-side storage, validation and metadata for uploaded custom alarm sounds.
 *
 * Every uploaded file is validated before it is written to disk (size cap, basic format
 * check and clip length), and the uploader of each sound is remembered per world.
 *
 * Files are SANITIZED on ingest: lowercase, allowlisted extension (MP3/WAV) and
 * allowlisted characters — path traversal is rejected outright. The DIRECTORY is the
 * source of truth for custom sounds; ownership metadata lives in a small
 * "owners.properties" file next to the sounds.
 */
public final class ServerSoundManager {
    // Relative path to the per-world sound folder
    private static final LevelResource SOUNDS_FOLDER = new LevelResource("AsterionAlarmsCustomSounds");

    /**
     * The name does not end in .mp3 or .wav, so isValidSoundFileName rejects it and this file is
     * never listed, served or hashed as a sound.
     */
    private static final String OWNERS_FILE = "owners.properties";

    // Hard cap on the size of an uploaded audio file (5 MB)
    public static final int MAX_FILE_SIZE = 5 * 1024 * 1024;

    // Longest clip (seconds) accepted on upload
    public static final double MAX_CLIP_SECONDS = 30.0;

    // Prefix used for all custom sound ids
    public static final String CUSTOM_SOUND_PREFIX = "asterionalarms:custom/";

    // Custom sound base names (without extension): starts with a letter, digit, _ or -,
    // then up to 63 chars of [a-z0-9_.-].
    public static final int MAX_NAME_LENGTH = 64;
    /**
     * The first character excludes '.', so no name can be ".", ".." or a dot-file. The length runs
     * 1 to 64, matching MAX_NAME_LENGTH.
     */
    private static final Pattern CUSTOM_SOUND_NAME =
            Pattern.compile("[a-z0-9_-][a-z0-9_.-]{0,63}");

    // All mutable state is kept per server instance.
    private static final Map<MinecraftServer, ServerState> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Both caches are keyed by the stored file name including its extension, e.g. "alarm.wav", not
     * by the base name.
     */
    private static final class ServerState {
        // File name -> measured clip duration (seconds)
        final Map<String, Double> durations = new HashMap<>();
        // File name -> cached content hash + the stat metadata it was computed for
        final Map<String, CachedHash> hashes = new HashMap<>();
        // In-memory mirror of owners.properties ("sound base name" -> owner UUID), loaded lazily
        Properties owners;
    }

    /**
     * A hash is reused only while the file's size and millisecond modification time both still
     * match.
     */
    private record CachedHash(long size, long modified, String hash) {}

    private static ServerState state(MinecraftServer server) {
        // The synchronized map runs computeIfAbsent under its lock, so each server gets exactly
        // one ServerState.
        return STATES.computeIfAbsent(server, ignored -> new ServerState());
    }

    // Supported audio extensions, checked in order
    private static final List<String> SUPPORTED_EXTENSIONS = List.of(".mp3", ".wav");

    // Magic byte headers used to validate incoming files
    private static final byte[] RIFF_MAGIC = {0x52, 0x49, 0x46, 0x46}; // "RIFF"
    private static final byte[] ID3_MAGIC  = {0x49, 0x44, 0x33};         // "ID3"

    private ServerSoundManager() {}

    /**
     * A custom sound base name is exactly allowlisted characters with no parent-directory
     * escape markers — the traversal guard.
     */
    public static boolean isValidCustomName(String baseName) {
        // The pattern alone allows inner dots, so "a..b" would match; any ".." is rejected, while
        // "a.b" is still accepted.
        return baseName != null && CUSTOM_SOUND_NAME.matcher(baseName).matches()
                && !baseName.contains("..");
    }

    /**
     * Whether {@code soundId} is a parseable resource location and, if it uses the custom
     * prefix, a well-formed custom name. A loose "starts with prefix" check would let
     * {@code asterionalarms:custom/../../evil} through.
     */
    public static boolean isValidSoundId(String soundId) {
        // The length limit is checked before parsing. Ids outside the custom prefix only have to
        // parse.
        if (soundId == null || soundId.isEmpty() || soundId.length() > 128) return false;
        if (ResourceLocation.tryParse(soundId) == null) return false;
        return !soundId.startsWith(CUSTOM_SOUND_PREFIX)
                || isValidCustomName(soundId.substring(CUSTOM_SOUND_PREFIX.length()));
    }

    /** An already-sanitized sound file name: allowlisted base + supported extension. */
    public static boolean isValidSoundFileName(String fileName) {
        if (fileName == null) return false;
        String lower = fileName.toLowerCase(Locale.ROOT);
        for (String ext : SUPPORTED_EXTENSIONS) {
            // The name must already be all lowercase: "Riser.mp3" is rejected, because
            // sanitizeFileName never produces uppercase.
            if (lower.endsWith(ext) && lower.equals(fileName)) {
                return isValidCustomName(fileName.substring(0, fileName.length() - ext.length()));
            }
        }
        return false;
    }

    /**
     * Strips a known audio extension from a file name ("riser.MP3" -> "riser").
     */
    public static String stripExtension(String fileName) {
        // Matching is case-insensitive, but the base keeps its original case. Only one extension
        // is removed: "a.mp3.wav" becomes "a.mp3".
        String lower = fileName.toLowerCase(Locale.ROOT);
        for (String ext : SUPPORTED_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return fileName.substring(0, fileName.length() - ext.length());
            }
        }
        return fileName;
    }

    /**
     * Returns the directory where custom sounds are stored, creating it if needed.
     * Path: WORLD_ROOT/AsterionAlarmsCustomSounds/
     */
    public static Path getSoundsDir(MinecraftServer server) {
        Path dir = server.getWorldPath(SOUNDS_FOLDER);
        // A failure to create the directory is only logged. The path is still returned, so later
        // reads find nothing and writes fail.
        if (!Files.exists(dir)) {
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                AlarmsMod.LOGGER.error("Failed to create AsterionAlarmsCustomSounds directory", e);
            }
        }
        return dir;
    }

    // ── Validation ────────────────────────────────────────────────────────────

    /**
     * Returns the file extension (".wav" or ".mp3") detected from the magic bytes, or
     * {@code null} if the bytes match no supported format. Used to override a
     * client-supplied file name so the stored extension can never disagree with the
     * actual content.
     */
    public static String detectExtensionFromMagic(byte[] data) {
        // At least 4 bytes are required, even for the 3-byte ID3 check.
        if (data == null || data.length < 4) return null;
        if (startsWith(data, RIFF_MAGIC)) return ".wav"; // RIFF header -> WAV container
        if (startsWith(data, ID3_MAGIC)) return ".mp3";  // ID3 tag -> MP3 file
        // MPEG sync word: 0xFFE0 mask catches MPEG 1/2/2.5, Layer I/II/III
        if ((data[0] & 0xFF) == 0xFF && (data[1] & 0xE0) == 0xE0) return ".mp3";
        return null;
    }

    private static boolean startsWith(byte[] data, byte[] magic) {
        if (data.length < magic.length) return false;
        for (int i = 0; i < magic.length; i++) {
            // A signed byte comparison is enough here because every magic byte is below 0x80.
            if (data[i] != magic[i]) return false;
        }
        return true;
    }

    /** True if the first bytes match a supported format magic header. */
    public static boolean isValidAudio(byte[] data) {
        return detectExtensionFromMagic(data) != null;
    }

    /** True if the file name ends in a supported audio extension. */
    public static boolean hasSupportedExtension(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        for (String ext : SUPPORTED_EXTENSIONS) {
            if (lower.endsWith(ext)) return true;
        }
        return false;
    }

    /**
     * Normalizes a client-supplied name into a safe file name: lowercases, strips the
     * client's extension, allowlists characters to [a-z0-9_-], clamps length, and then
     * re-attaches the extension matching the file's real magic bytes. No '.', '/' or '\'
     * survives the allowlist, so the result can never escape the sounds directory.
     *
     * With {@code data == null} (or unrecognised bytes) the client's extension is used if it
     * is a supported one, otherwise ".mp3".
     */
    public static String sanitizeFileName(String raw, byte[] data) {
        String lower = raw.toLowerCase(Locale.ROOT);
        String base = lower;
        // The extension found in the bytes wins. The client's extension is only a fallback when
        // the bytes are unrecognised.
        String audioExt = data != null ? detectExtensionFromMagic(data) : null;
        for (String ext : SUPPORTED_EXTENSIONS) {
            // Only the first matching extension is stripped, and it is matched on the lowercased
            // name.
            if (lower.endsWith(ext)) {
                base = lower.substring(0, lower.length() - ext.length());
                if (audioExt == null) audioExt = ext;
                break;
            }
        }
        if (audioExt == null) audioExt = ".mp3";

        // Keep only allowlisted characters; kills path traversal in one go
        base = base.replaceAll("[^a-z0-9_\\-]", "_");
        // Once clamped, the base has 1 to 64 allowlisted characters, so the result always passes
        // isValidSoundFileName.
        if (base.length() > MAX_NAME_LENGTH) base = base.substring(0, MAX_NAME_LENGTH);
        // An empty name, or one like ".mp3", would otherwise leave nothing before the extension.
        if (base.isEmpty()) base = "custom_sound";

        return base + audioExt;
    }

    /** Convenience overload for callers without the file bytes (trusts the extension). */
    public static String sanitizeFileName(String raw) {
        return sanitizeFileName(raw, null);
    }

    // ── Queries ───────────────────────────────────────────────────────────────

    /** Whether any supported extension exists for a sound base name. */
    public static boolean soundExists(MinecraftServer server, String baseName) {
        Path dir = getSoundsDir(server);
        for (String ext : SUPPORTED_EXTENSIONS) {
            // NOFOLLOW_LINKS means a symlink with a matching name does not count as an existing
            // sound.
            if (Files.isRegularFile(dir.resolve(baseName + ext), LinkOption.NOFOLLOW_LINKS)) {
                return true;
            }
        }
        return false;
    }

    /** The uploader of a sound, or null if unknown or unreadable. */
    public static UUID getOwner(MinecraftServer server, String baseName) {
        String value = owners(server).getProperty(baseName);
        if (value == null) return null;
        try {
            // A malformed value in the owners file is treated as an unknown owner instead of
            // failing.
            return UUID.fromString(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Properties owners(MinecraftServer server) {
        ServerState state = state(server);
        // The file is loaded once per server. A read failure leaves an empty set that is never
        // reloaded, and the next setOwner rewrites the file from that set.
        if (state.owners == null) {
            state.owners = new Properties();
            Path file = getSoundsDir(server).resolve(OWNERS_FILE);
            if (Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) {
                try (InputStream in = Files.newInputStream(file)) {
                    state.owners.load(in);
                } catch (IOException | IllegalArgumentException e) {
                    AlarmsMod.LOGGER.warn("Could not read custom sound owners file", e);
                }
            }
        }
        return state.owners;
    }

    private static void setOwner(MinecraftServer server, String baseName, UUID owner) {
        Properties owners = owners(server);
        // Memory is updated first, so the owner stays known until restart even if the write below
        // fails.
        owners.setProperty(baseName, owner.toString());
        Path dir = getSoundsDir(server);
        Path temporary = null;
        try {
            // The temp file is created in the same directory so the move stays on one filesystem.
            // owners.properties is replaced whole, never partly written.
            temporary = Files.createTempFile(dir, "owners", ".tmp");
            try (OutputStream out = Files.newOutputStream(temporary)) {
                owners.store(out, "Tresvane Alarms: who uploaded each custom sound");
            }
            Files.move(temporary, dir.resolve(OWNERS_FILE), StandardCopyOption.REPLACE_EXISTING);
            // Cleared after a successful move, so the finally block deletes the temp file only
            // when something failed.
            temporary = null;
        } catch (IOException e) {
            AlarmsMod.LOGGER.warn("Could not write custom sound owners file", e);
        } finally {
            if (temporary != null) {
                try {
                    Files.deleteIfExists(temporary);
                } catch (IOException ignored) {
                }
            }
        }
    }

    // ── Save / load / list ────────────────────────────────────────────────────

    /**
     * Result of a save attempt: the stored (sanitized, extension-normalized) file name
     * on success, or a short human-readable reason on failure.
     */
    public record SaveResult(String savedName, String error) {
        static SaveResult ok(String name) { return new SaveResult(name, null); }
        static SaveResult fail(String error) { return new SaveResult(null, error); }
        /**
         * A failed result always has a null name, so success depends on savedName alone.
         */
        public boolean ok() { return savedName != null; }
    }

    /**
     * Validates and saves a sound file sent from a client.
     *
     * Re-sanitizes the name even though the client already did — never trust the client.
     *
     * @param server    active server instance
     * @param fileName  original file name sent by the client (untrusted)
     * @param data      raw file bytes
     * @param uploader  uploading player, recorded as the sound's owner (null = unknown)
     * @return the stored file name on success, or the reason the upload was rejected
     */
    public static SaveResult saveSound(MinecraftServer server, String fileName, byte[] data, UUID uploader) {
        // The size check runs before any parsing. data must be non-null.
        if (data.length > MAX_FILE_SIZE) {
            AlarmsMod.LOGGER.warn("Rejected sound upload '{}': file too large ({} bytes, max 5 MB)",
                    fileName, data.length);
            return SaveResult.fail("File too large (max 5 MB)");
        }
        if (!isValidAudio(data)) {
            AlarmsMod.LOGGER.warn("Rejected sound upload '{}': not a recognised audio file (bad magic bytes)", fileName);
            return SaveResult.fail("Not a valid MP3 or WAV file");
        }

        // Enforce the clip-length cap on the server so a modified client can't bypass it.
        double durationSec = AudioDurationEstimator.estimateSeconds(data);
        // A negative estimate means the estimator could not read the audio, which is distinct from
        // a too-long clip.
        if (durationSec < 0) {
            AlarmsMod.LOGGER.warn("Rejected sound upload '{}': could not determine duration", fileName);
            return SaveResult.fail("Couldn't read the audio duration");
        }
        if (durationSec > MAX_CLIP_SECONDS) {
            AlarmsMod.LOGGER.warn("Rejected sound upload '{}': clip too long ({} s, max {} s)",
                    fileName, durationSec, MAX_CLIP_SECONDS);
            return SaveResult.fail(String.format(Locale.ROOT, "Clip too long (max %.0f s)", MAX_CLIP_SECONDS));
        }

        // Sanitize the name + re-attach the extension matching the file's magic bytes.
        // Even a client that lies about the extension cannot make the stored file
        // disagree with its content.
        String safe = sanitizeFileName(fileName, data);
        // The base name is the unit of identity: it decides which other-extension file is removed
        // and keys the owner entry.
        String base = stripExtension(safe);
        Path dir = getSoundsDir(server);
        ServerState state = state(server);

        try {
            // The new file is written before the old format is deleted, so a failed write leaves
            // the earlier upload in place. An existing file of the same name is overwritten.
            Files.write(dir.resolve(safe), data);

            // A sound's base name must be unique across extensions, so a re-upload in a
            // different format deletes the old file and its cached metadata.
            for (String ext : SUPPORTED_EXTENSIONS) {
                String other = base + ext;
                if (!other.equals(safe)) {
                    Files.deleteIfExists(dir.resolve(other));
                    state.durations.remove(other);
                    state.hashes.remove(other);
                }
            }
        } catch (IOException e) {
            AlarmsMod.LOGGER.error("Failed to save custom sound '{}'", safe, e);
            return SaveResult.fail("The server couldn't save the file");
        }

        state.durations.put(safe, durationSec);
        // The new bytes may keep the old size and modification millisecond, so the stale hash is
        // dropped explicitly.
        state.hashes.remove(safe);
        // A re-upload hands ownership to the new uploader. A null uploader keeps any previous
        // owner.
        if (uploader != null) setOwner(server, base, uploader);
        AlarmsMod.LOGGER.info("Saved custom sound: {} ({} bytes)", safe, data.length);
        return SaveResult.ok(safe);
    }

    /**
     * Estimated playback length (seconds) of an uploaded custom sound, from the measured
     * duration of its actual file bytes.
     *
     * Returns 0 for non-custom ids, or when the sound isn't found or its duration can't
     * be measured.
     */
    public static double getClipDuration(MinecraftServer server, String soundId) {
        // soundId must be non-null.
        if (!soundId.startsWith(CUSTOM_SOUND_PREFIX)) return 0.0;
        // Reject path-traversal sound IDs before ever touching the filesystem
        String baseName = soundId.substring(CUSTOM_SOUND_PREFIX.length());
        if (!isValidCustomName(baseName)) return 0.0;

        // soundId is the extension-less base name; the file has a supported extension.
        Path soundsDir = getSoundsDir(server);
        for (String ext : SUPPORTED_EXTENSIONS) {
            Path file = soundsDir.resolve(baseName + ext);
            // Only the first file found counts, checking .mp3 before .wav. A symlink passes this
            // check but readCapped then rejects it, so the result is 0.
            if (Files.exists(file, LinkOption.NOFOLLOW_LINKS)) {
                return getClipDuration(server, file);
            }
        }
        return 0.0;
    }

    /**
     * Measured playtime (seconds) of a specific sound file on disk, cached per file name.
     * Returns 0 when it can't be measured (unreadable file / malformed container) or is
     * outside the accepted clip length.
     */
    private static double getClipDuration(MinecraftServer server, Path file) {
        String fileName = file.getFileName().toString();
        Map<String, Double> durations = state(server).durations;
        Double cachedDuration = durations.get(fileName);
        // A cache hit skips the disk entirely; entries are replaced or dropped only by saveSound.
        if (cachedDuration != null) return cachedDuration;

        byte[] data = readCapped(file);
        if (data == null) return 0.0; // missing, symlink, or over the cap

        double duration = AudioDurationEstimator.estimateSeconds(data);
        // Durations outside (0, MAX_CLIP_SECONDS] are reported as 0 and not cached.
        if (duration <= 0 || duration > MAX_CLIP_SECONDS) return 0.0;

        durations.put(fileName, duration);
        return duration;
    }

    /**
     * The valid sound files currently present on disk, as file names (with extension),
     * sorted.
     */
    public static List<String> listSoundNames(MinecraftServer server) {
        Path dir = getSoundsDir(server);
        // Listing is not recursive; the stream is closed by the try block.
        try (Stream<Path> files = Files.list(dir)) {
            // Symlinks, the owners file, temp files and uppercase names are all dropped here.
            return files.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS))
                    .map(path -> path.getFileName().toString())
                    .filter(ServerSoundManager::isValidSoundFileName)
                    .sorted()
                    .toList();
        } catch (IOException e) {
            AlarmsMod.LOGGER.error("Failed to list custom sounds", e);
            return Collections.emptyList();
        }
    }

    /** Number of unique custom sounds; files sharing a base name are one sound. */
    public static int countSounds(MinecraftServer server) {
        // "alarm.mp3" and "alarm.wav" count as one sound.
        return (int) listSoundNames(server).stream()
                .map(ServerSoundManager::stripExtension)
                .distinct()
                .count();
    }

    /**
     * Loads the raw bytes of a stored sound file so they can be sent to a client.
     */
    public static byte[] loadSound(MinecraftServer server, String fileName) {
        // Validating the name before resolving keeps the lookup inside the sounds directory.
        // Returns null on an invalid name or a failed read.
        if (!isValidSoundFileName(fileName)) {
            AlarmsMod.LOGGER.warn("Refused to read custom sound with invalid name '{}'", fileName);
            return null;
        }
        byte[] data = readCapped(getSoundsDir(server).resolve(fileName));
        if (data == null) {
            AlarmsMod.LOGGER.error("Failed to read custom sound '{}'", fileName);
        }
        return data;
    }

    /**
     * SHA-1 of a stored custom sound file, or null if the name is invalid or the file
     * can't be read. Memoized per file size and modification time.
     */
    public static String getSoundHash(MinecraftServer server, String fileName) {
        if (!isValidSoundFileName(fileName)) return null;
        Path file = getSoundsDir(server).resolve(fileName);
        Map<String, CachedHash> hashes = state(server).hashes;
        try {
            // A missing file throws here and yields null. A symlink's own attributes are read, but
            // readCapped then refuses it.
            BasicFileAttributes attributes =
                    Files.readAttributes(file, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
            long modified = attributes.lastModifiedTime().toMillis();
            CachedHash cached = hashes.get(fileName);
            if (cached != null && cached.size() == attributes.size() && cached.modified() == modified) {
                return cached.hash();
            }
            byte[] data = readCapped(file);
            if (data == null) return null;
            String hash = sha1(data);
            // The cache stores the size and time read before the bytes, so a change made while
            // reading is caught by the next call's comparison.
            hashes.put(fileName, new CachedHash(attributes.size(), modified, hash));
            return hash;
        } catch (IOException e) {
            return null;
        }
    }

    public static String sha1(byte[] data) {
        try {
            // Lowercase hex, 40 characters for the 20-byte digest.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 is unavailable", e);
        }
    }

    /** Reads a regular file (symlinks rejected) bounded to MAX_FILE_SIZE bytes, or null. */
    private static byte[] readCapped(Path file) {
        if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) return null;
        try (InputStream stream = Files.newInputStream(file, LinkOption.NOFOLLOW_LINKS)) {
            // One byte past the cap tells exactly 5,242,880 bytes (kept) from anything larger
            // (refused) without reading the whole file.
            byte[] data = stream.readNBytes(MAX_FILE_SIZE + 1);
            return data.length > MAX_FILE_SIZE ? null : data;
        } catch (IOException e) {
            return null;
        }
    }

}
