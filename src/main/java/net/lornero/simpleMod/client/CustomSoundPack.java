/*
 * Keeps the client's folder of custom sound files in step with the server and tracks which sound
 * names exist locally. A server manifest of names and hashes goes to onServerManifest, which on a
 * daemon thread deletes files not listed, hashes each listed local file, and then, back on the
 * client thread, rescans the folder and asks the server for every name whose hash differs. The
 * server's replies come in as chunks through receiveChunk, which buffers them per file name in
 * PENDING_CHUNKS until every slot is filled, then hands the joined bytes to receiveSound to check,
 * write and register.
 */
package net.lornero.simpleMod.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.network.messages.RequestCustomSoundsPacket;
import net.lornero.simpleMod.utils.ServerSoundManager;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class CustomSoundPack {

    /**
     * Matched in lower case; files sharing a base name under any of these extensions count as the
     * same sound, which is why receiveSound deletes the other two after a write.
     */
    private static final Set<String> KNOWN_EXTENSIONS = Set.of(".mp3", ".wav", ".ogg");

    /**
     * Base names with the extension stripped but case kept; registerSound and the distinct() in
     * onResourcesLoaded keep duplicates out.
     */
    private static final List<String> registeredSounds = new CopyOnWriteArrayList<>();

    /**
     * One file's transfer in progress: a slot per chunk index, a count of filled slots, and the
     * time of the last chunk, which sweepStalePending compares against the TTL.
     */
    private static final class Pending {
        final byte[][] chunks;
        /**
         * Counts distinct filled slots, so the file is complete exactly when this equals
         * chunks.length.
         */
        int received;
        volatile long lastUpdateMs;

        Pending(int totalChunks) {
            this.chunks = new byte[totalChunks][];
            this.lastUpdateMs = System.currentTimeMillis();
        }
    }

    /**
     * A transfer that gets no new chunk for 60 000 ms is dropped by the next sweep.
     */
    private static final long PENDING_TTL_MS = 60_000;

    // Bounds the number of partial files that can be in flight at once.
    private static final int MAX_PENDING_FILES = 4;

    /**
     * Keyed by the file name exactly as sent, so the same file under two spellings is buffered
     * separately and counts twice toward MAX_PENDING_FILES.
     */
    private static final ConcurrentHashMap<String, Pending> PENDING_CHUNKS = new ConcurrentHashMap<>();

    private CustomSoundPack() {}

    /**
     * Only runs at the start of receiveChunk, so stale transfers expire only when some chunk
     * arrives. Example: a transfer last touched at 10 000 ms survives a chunk at 70 000 ms (cutoff
     * exactly 10 000) but is removed by one at 70 001 ms.
     */
    private static void sweepStalePending() {
        long cutoff = System.currentTimeMillis() - PENDING_TTL_MS;
        PENDING_CHUNKS.entrySet().removeIf(e -> e.getValue().lastUpdateMs < cutoff);
    }

    /**
     * A chunk arriving after this starts a fresh buffer, so a half-received file has to be sent
     * again from the start.
     */
    public static void dropAllPending() {
        PENDING_CHUNKS.clear();
    }

    /**
     * Creates the folder on any call where it is missing, but a failed create is ignored, so
     * callers may get a path that doesn't exist and must check for themselves.
     */
    public static Path getSoundsDir() {
        Path path = Minecraft.getInstance().gameDirectory
                .toPath()
                .resolve("config")
                .resolve("AsterionAlarms")
                .resolve("sounds");
        if (!Files.exists(path)) {
            try {
                Files.createDirectories(path);
            } catch (IOException ignored) {}
        }
        return path;
    }

    public static List<String> getRegisteredSounds() {
        return Collections.unmodifiableList(registeredSounds);
    }

    /**
     * Exact, case-sensitive match against base names without extension.
     */
    public static boolean hasSound(String soundName) {
        return registeredSounds.contains(soundName);
    }

    private static void registerSound(String soundName) {
        if (!registeredSounds.contains(soundName)) {
            registeredSounds.add(soundName);
        }
    }

    /**
     * The extension is matched case-insensitively but cut from the original string, e.g.
     * "Siren.WAV" becomes "Siren"; a name with none of the known extensions, such as "notes.txt",
     * comes back unchanged.
     */
    private static String stripExtension(String fileName) {
        String lower = fileName.toLowerCase(Locale.ROOT);
        for (String ext : KNOWN_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return fileName.substring(0, fileName.length() - ext.length());
            }
        }
        return fileName;
    }

    /**
     * Besides ServerSoundManager's name check, the normalized path must sit directly inside the
     * sounds folder; "../x.ogg" or "sub/x.ogg" gives a different parent and so null.
     */
    static Path resolveSoundFile(String fileName) {
        if (!ServerSoundManager.isValidSoundFileName(fileName)) return null;
        Path base = getSoundsDir().toAbsolutePath().normalize();
        Path resolved = base.resolve(fileName).normalize();
        if (resolved.getParent() == null || !resolved.getParent().equals(base)) return null;
        return resolved;
    }

    /**
     * Chunks may arrive in any order and are placed by index. The first chunk's totalChunks sets
     * the buffer size, and every later chunk for that name must repeat it.
     */
    public static void receiveChunk(String fileName, int chunkIndex, int totalChunks,
                                    boolean triggerReload, byte[] chunkData) {
        sweepStalePending();

        // Refuse to buffer anything destined for a path outside the sounds folder.
        if (resolveSoundFile(fileName) == null) {
            AlarmsMod.LOGGER.warn(
                    "Discarding sync chunk with unsafe sound name '{}'", fileName);
            return;
        }

        // A buffer is only created once the in-flight cap and the range checks pass, so a rejected
        // first chunk leaves no entry behind.
        Pending pending = PENDING_CHUNKS.get(fileName);
        if (pending == null) {
            if (PENDING_CHUNKS.size() >= MAX_PENDING_FILES) {
                AlarmsMod.LOGGER.warn(
                        "Discarding sync chunk for '{}': too many sounds in flight", fileName);
                return;
            }
            // A sound can never exceed the 5 MB cap, so it never needs more chunks than bytes.
            if (totalChunks < 1 || totalChunks > ServerSoundManager.MAX_FILE_SIZE
                    || chunkIndex < 0 || chunkIndex >= totalChunks) {
                AlarmsMod.LOGGER.warn(
                        "Discarding sync chunk for '{}': chunk {} of {} is out of range",
                        fileName, chunkIndex, totalChunks);
                return;
            }
            pending = new Pending(totalChunks);
            PENDING_CHUNKS.put(fileName, pending);
        }

        // A chunk that disagrees with an in-flight transfer's shape means either a
        // duplicate/interleaved send or someone probing it; drop the whole transfer
        // rather than trust the new numbers enough to grow the buffer they index into.
        byte[][] chunks = pending.chunks;
        if (chunks.length != totalChunks || chunkIndex < 0 || chunkIndex >= chunks.length) {
            AlarmsMod.LOGGER.warn(
                    "Discarding sync chunk for '{}': chunk {} of {} doesn't match buffer length {}",
                    fileName, chunkIndex, totalChunks, chunks.length);
            PENDING_CHUNKS.remove(fileName);
            return;
        }

        // Only a previously empty slot advances the count, so a repeated index replaces the data
        // without finishing early; with totalChunks 3, chunks 0, 0, 1, 2 complete on the fourth
        // call.
        if (chunks[chunkIndex] == null) pending.received++;
        chunks[chunkIndex] = chunkData;
        pending.lastUpdateMs = System.currentTimeMillis();

        if (pending.received < chunks.length) return;

        // Removed before the size check and assembly, so a rejected file leaves nothing buffered
        // and a resend starts fresh.
        PENDING_CHUNKS.remove(fileName);

        // The total is checked against the cap before the joined array is allocated.
        int totalSize = 0;
        for (byte[] chunk : chunks) totalSize += chunk.length;
        // 5 MB
        if (totalSize > ServerSoundManager.MAX_FILE_SIZE) {
            AlarmsMod.LOGGER.warn("Rejected incoming sound '{}': {} bytes is over the 5 MB cap",
                    fileName, totalSize);
            return;
        }

        // Chunks are copied in index order whatever order they arrived in.
        byte[] assembled = new byte[totalSize];
        int pos = 0;
        for (byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, assembled, pos, chunk.length);
            pos += chunk.length;
        }
        receiveSound(fileName, assembled, triggerReload);
    }

    /**
     * Can also be called directly with a whole file, so the name check runs again here and the
     * content check runs before anything is written.
     */
    public static void receiveSound(String fileName, byte[] data, boolean triggerReload) {
        Path destFile = resolveSoundFile(fileName);
        if (destFile == null) {
            AlarmsMod.LOGGER.warn("Rejected incoming sound: unsafe file name '{}'", fileName);
            return;
        }

        if (!ServerSoundManager.isValidAudio(data)) {
            AlarmsMod.LOGGER.warn(
                    "Rejected incoming sound '{}': not an MP3 or WAV file", fileName);
            return;
        }

        try {
            Files.write(destFile, data);

            // After writing "alarm.ogg", any "alarm.mp3" and "alarm.wav" are deleted, leaving one
            // file per base name. If a delete throws, the method returns before registering,
            // although the new file is already on disk.
            for (String ext : KNOWN_EXTENSIONS) {
                Path sibling = destFile.resolveSibling(stripExtension(fileName) + ext);
                if (!sibling.equals(destFile)) {
                    Files.deleteIfExists(sibling);
                }
            }
        } catch (IOException e) {
            AlarmsMod.LOGGER.error("Failed to write custom sound '{}' to disk", fileName, e);
            return;
        }

        // Registration and ClientAudioPlayer.invalidateCachedPcm both use the base name, the same
        // key that getRegisteredSounds exposes.
        String baseName = stripExtension(fileName);
        registerSound(baseName);
        ClientAudioPlayer.invalidateCachedPcm(baseName);
        AlarmsMod.LOGGER.info("Custom sound saved: {} ({} bytes)", fileName, data.length);
    }


    /**
     * Captures the server's sound manifest and hands the comparison against local
     * files to a fresh background thread, so this call returns immediately.
     */
    public static void onServerManifest(List<String> names, List<String> hashes) {
        // List.copyOf rejects null elements, so a manifest containing a null throws here on the
        // caller's thread; later changes to the caller's lists can't reach the worker.
        List<String> namesCopy = List.copyOf(names);
        List<String> hashesCopy = List.copyOf(hashes);

        Thread worker = new Thread(() -> {
            purgeStaleFiles(namesCopy);

            // Disk I/O and per-file hashing run here, off the caller's thread.
            List<String> needed = new ArrayList<>();
            // Names and hashes are paired by index, and entries beyond the shorter list are
            // ignored. A null local hash never equals the server's, so a missing, unreadable or
            // oversized local file is requested; names failing resolveSoundFile are skipped.
            for (int i = 0; i < namesCopy.size() && i < hashesCopy.size(); i++) {
                String name = namesCopy.get(i);
                Path file = resolveSoundFile(name);
                if (file == null) continue;
                if (!hashesCopy.get(i).equals(localHash(file))) {
                    needed.add(name);
                }
            }

            // Rescanning the registry and sending the request happen back on the client thread.
            Minecraft.getInstance().execute(() -> {
                // Rescanning after the purge drops deleted names from registeredSounds; the files
                // requested below are registered one by one by receiveSound as they arrive.
                onResourcesLoaded();
                if (!needed.isEmpty()) {
                    AlarmsMod.LOGGER.info(
                            "Requesting {} custom sound(s) from the server", needed.size());
                    AlarmsMod.sendToServer(new RequestCustomSoundsPacket(needed));
                }
            });
        }, "AsterionAlarms-SoundSync");
        // A daemon thread, so an unfinished sync doesn't keep the JVM running at exit.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * @return {@code null} if the file is missing, unreadable, or too large to transfer
     *         anyway — all of which are cases where requesting it is pointless.
     */
    private static String localHash(Path file) {
        // Links are not followed, so a symbolic link in the folder is treated as missing.
        if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) return null;
        try {
            if (Files.size(file) > ServerSoundManager.MAX_FILE_SIZE) return null;
            return ServerSoundManager.sha1(Files.readAllBytes(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Base names are compared case-insensitively, so a manifest entry "Bell.ogg" keeps a local
     * "bell.wav". A failed delete is logged and the remaining files are still tried.
     */
    private static void purgeStaleFiles(List<String> validNames) {
        Set<String> validBases = new HashSet<>();
        for (String name : validNames) {
            validBases.add(stripExtension(name).toLowerCase(Locale.ROOT));
        }

        Path dir = getSoundsDir();
        if (!Files.exists(dir)) return;

        List<Path> stale;
        // The listing is fully collected before anything is deleted, so the folder isn't changed
        // while Files.list is still reading it.
        try (Stream<Path> files = Files.list(dir)) {
            stale = files
                    .filter(CustomSoundPack::isSupportedAudio)
                    .filter(p -> !validBases.contains(
                            stripExtension(p.getFileName().toString()).toLowerCase(Locale.ROOT)))
                    .toList();
        } catch (IOException e) {
            AlarmsMod.LOGGER.error("Failed to scan sounds dir during purge", e);
            return;
        }

        for (Path path : stale) {
            try {
                Files.delete(path);
                AlarmsMod.LOGGER.info("Purged stale client sound: {}", path.getFileName());
            } catch (IOException e) {
                AlarmsMod.LOGGER.warn("Failed to delete stale sound '{}': {}",
                        path.getFileName(), e.getMessage());
            }
        }
    }

    /**
     * Names are deduplicated across formats and sorted. A scan failure leaves found empty, so the
     * registered list ends up cleared rather than unchanged.
     */
    public static void onResourcesLoaded() {
        List<String> found = new ArrayList<>();
        Path dir = getSoundsDir();
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                files
                        .filter(CustomSoundPack::isSupportedAudio)
                        .map(p -> stripExtension(p.getFileName().toString()))
                        .distinct()
                        .sorted()
                        .forEach(found::add);
            } catch (IOException e) {
                AlarmsMod.LOGGER.error("Failed to scan custom sounds directory", e);
            }
        }
        registeredSounds.clear();
        registeredSounds.addAll(found);
        AlarmsMod.LOGGER.info("Custom sounds loaded: {}", registeredSounds);
    }

    /**
     * Case-insensitive suffix test, so "A.OGG" counts.
     */
    private static boolean isSupportedAudio(Path path) {
        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        return KNOWN_EXTENSIONS.stream().anyMatch(name::endsWith);
    }
}
