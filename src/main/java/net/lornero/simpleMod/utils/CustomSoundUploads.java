/*
 * Collects sound files that players upload in chunks, checks them, and hands each finished file to
 * ServerSoundManager for saving and to CustomSoundSync for delivery to everyone. receiveChunk
 * validates each packet's numbers. It runs the permission, open-upload, cooldown, ownership and
 * count checks only when a file name has no upload in progress. Chunks are stored by index in a
 * per-player, per-name Pending, and once every index is filled the file is assembled, saved and
 * broadcast. PENDING holds unfinished uploads and LAST_UPLOAD_MS the cooldown stamps, and
 * sweepStale expires both on every chunk received.
 */
package net.lornero.simpleMod.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.Config;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CustomSoundUploads {

    public static final int CHUNK_SIZE = 8 * 1024;                  // 8 KB per packet
    /**
     * 640 × 8192 = 5,242,880 bytes, which bounds the size an upload can announce before any data
     * arrives.
     */
    public static final int MAX_TOTAL_CHUNKS = 640;                 // 5 MB max
    /**
     * A player may have at most two file names in progress; starting a third is refused.
     */
    private static final int MAX_PENDING_PER_PLAYER = 2;

    /**
     * An upload that receives no chunk for 60 s is discarded by sweepStale.
     */
    private static final long PENDING_TTL_MS = 60_000;

    /**
     * received counts distinct filled indices, so a resent chunk replaces its bytes without being
     * counted twice.
     */
    private static final class Pending {
        final byte[][] chunks;
        int received;
        long lastUpdateMs = System.currentTimeMillis();
        Pending(int total) { this.chunks = new byte[total][]; }
    }

    private static final Map<UUID, Map<String, Pending>> PENDING = new HashMap<>();
    private static final Map<UUID, Long> LAST_UPLOAD_MS = new HashMap<>();

    private CustomSoundUploads() {}

    /** Op level 2+, or a singleplayer host — the bar for managing sounds server-wide. */
    public static boolean isPrivileged(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        return player.m_20310_(2) || (server != null && server.m_7779_(player.m_36316_()));
    }

    public static boolean mayUpload(ServerPlayer player) {
        int level = Config.uploadPermissionLevel();
        // A configured level of 0 or less lets every player upload; otherwise the player needs
        // that level or must pass isPrivileged.
        return level <= 0 || player.m_20310_(level) || isPrivileged(player);
    }

    public static void receiveChunk(ServerPlayer player, String fileName, int chunkIndex,
                                    int totalChunks, byte[] chunkData) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        // Counts outside 1..640, indices outside the count and chunks over 8192 bytes are dropped
        // without a message.
        if (totalChunks < 1 || totalChunks > MAX_TOTAL_CHUNKS || chunkIndex < 0 || chunkIndex >= totalChunks
                || chunkData.length > CHUNK_SIZE) return;

        sweepStale();
        UUID playerId = player.m_20148_();
        Map<String, Pending> playerPending = PENDING.computeIfAbsent(playerId, k -> new HashMap<>());

        Pending uploadState = playerPending.get(fileName);
        if (uploadState == null) {
            // First chunk of a new upload — run every server-side check once, here.
            String refusal = refusalForNewUpload(player, server, fileName, playerPending.size());
            // A refused upload gets no Pending, so each of its later chunks is checked and refused
            // again.
            if (refusal != null) {
                // The player map may have just been created by computeIfAbsent; removing it when
                // empty keeps refused attempts from leaving entries behind.
                if (playerPending.isEmpty()) PENDING.remove(playerId);
                if (chunkIndex == 0) tell(player, "§cUpload refused: " + refusal);  // not once per chunk
                return;
            }
            uploadState = new Pending(totalChunks);
            playerPending.put(fileName, uploadState);
        }

        // The first accepted chunk fixes the count. A packet with a different total drops the
        // whole upload, and a later chunk for that name starts a new one through the checks.
        if (uploadState.chunks.length != totalChunks) {
            AlarmsMod.LOGGER.warn("Discarding sound upload '{}' from {}: chunk count changed", fileName, player.m_36316_().getName());
            playerPending.remove(fileName);
            return;
        }
        if (uploadState.chunks[chunkIndex] == null) uploadState.received++;
        uploadState.chunks[chunkIndex] = chunkData;
        uploadState.lastUpdateMs = System.currentTimeMillis();

        if (uploadState.received < totalChunks) return;

        playerPending.remove(fileName);
        if (playerPending.isEmpty()) PENDING.remove(playerId);

        // Every index is filled at this point, so no chunk is null.
        int totalBytes = 0;
        for (byte[] c : uploadState.chunks) totalBytes += c.length;
        if (totalBytes > ServerSoundManager.MAX_FILE_SIZE) {
            tell(player, "§cUpload refused: file too large (max 5 MB)");
            return;
        }
        byte[] assembled = new byte[totalBytes];
        int pos = 0;
        for (byte[] c : uploadState.chunks) {
            System.arraycopy(c, 0, assembled, pos, c.length);
            pos += c.length;
        }

        // The cooldown is stamped before saving, so a save that fails still counts toward it.
        LAST_UPLOAD_MS.put(playerId, System.currentTimeMillis());
        ServerSoundManager.SaveResult result = ServerSoundManager.saveSound(server, fileName, assembled, playerId);
        if (!result.ok()) {
            tell(player, "§cUpload refused: " + result.error());
            return;
        }
        // Players receive the name returned by saveSound, which need not match the uploaded one,
        // with a reload triggered on the last chunk.
        CustomSoundSync.broadcast(server, result.savedName(), assembled);
    }

    /**
     * Returns the first refusal message that applies, in this order, or null when the upload may
     * start.
     */
    private static String refusalForNewUpload(ServerPlayer player, MinecraftServer server, String fileName, int playerOpenUploads) {
        if (!mayUpload(player)) return "you don't have permission to upload sounds on this server";
        if (playerOpenUploads >= MAX_PENDING_PER_PLAYER) return "finish your other uploads first";

        boolean privileged = isPrivileged(player);
        if (!privileged) {
            Long last = LAST_UPLOAD_MS.get(player.m_20148_());
            // For example, a setting of 5 seconds gives 5000 ms. A player whose last assembled
            // upload is newer than that is refused, and privileged players skip this check.
            long cooldownMs = Config.uploadCooldownSeconds() * 1000L;
            if (last != null && System.currentTimeMillis() - last < cooldownMs) return "wait a few seconds between uploads";
        }

        // Existence, ownership and counting use the name after sanitizeFileName and
        // stripExtension, not the raw file name.
        String name = ServerSoundManager.stripExtension(ServerSoundManager.sanitizeFileName(fileName));

        if (ServerSoundManager.soundExists(server, name)) {

            UUID owner = ServerSoundManager.getOwner(server, name);
            // Replacing an existing sound needs privilege or the same owner and is not limited by
            // the maximum count; only new names are.
            if (!privileged && !player.m_20148_().equals(owner)) {
                return "a sound called '" + name + "' already exists and was uploaded by someone else";
            }
        } else {
            if (ServerSoundManager.countSounds(server) >= Config.maxCustomSounds()) {
                return "the server already has the maximum of " + Config.maxCustomSounds() + " custom sounds";
            }
        }
        return null;
    }

    private static void tell(ServerPlayer player, String message) {
        player.m_213846_(Component.m_237113_(message));
    }

    private static void sweepStale() {
        long now = System.currentTimeMillis();
        Iterator<Map<String, Pending>> players = PENDING.values().iterator();
        while (players.hasNext()) {
            Map<String, Pending> uploads = players.next();
            uploads.values().removeIf(p -> now - p.lastUpdateMs > PENDING_TTL_MS);
            if (uploads.isEmpty()) players.remove();
        }
        long cooldownMs = Config.uploadCooldownSeconds() * 1000L;
        // A stamp older than the cooldown no longer blocks anyone, so it is dropped.
        LAST_UPLOAD_MS.values().removeIf(t -> now - t > cooldownMs);
    }

    /**
     * Cooldown stamps are left in place, so reconnecting does not reset a player's cooldown.
     */
    public static void dropAllForPlayer(UUID playerId) {
        PENDING.remove(playerId);
    }
}
