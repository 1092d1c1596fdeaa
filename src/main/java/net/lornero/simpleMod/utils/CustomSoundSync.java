/*
 * Streams custom sound files from the server to players in fixed-size chunks. On login a player is
 * sent every sound name with its hash, and handleRequest accepts one reply per login, filters it
 * and queues the requested files. broadcast queues a newly saved file for every online player.
 * Each player has a FIFO of Outgoing transfers, which tick drains under a per-player and a
 * server-wide chunk budget, loading file bytes only when a transfer reaches the front.
 */
package net.lornero.simpleMod.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.Config;
import net.lornero.simpleMod.network.messages.PurgeStaleSoundsPacket;
import net.lornero.simpleMod.network.messages.SyncCustomSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CustomSoundSync {

    /**
     * With these budgets, a tick in which every player has a long queue serves eight players, and
     * the rest wait for later ticks in HashMap iteration order.
     */
    private static final int CHUNKS_PER_TICK_PER_PLAYER = 32;
    private static final int CHUNKS_PER_TICK_TOTAL = 256;

    /**
     * One queued transfer: data stays null for login requests until tick loads it, nextChunk is
     * the next index to send, with 0 meaning nothing sent yet, and triggerReload marks the final
     * packet.
     */
    private static final class Outgoing {
        final String fileName;
        byte[] data;
        int nextChunk;
        final boolean triggerReload;

        Outgoing(String fileName, byte[] data, boolean triggerReload) {
            this.fileName = fileName;
            this.data = data;
            this.triggerReload = triggerReload;
        }
    }

    private static final Map<UUID, Deque<Outgoing>> QUEUES = new HashMap<>();
    /**
     * Players who were sent the list and have not replied yet; handleRequest removes the entry, so
     * a second request in the same login is ignored.
     */
    private static final Set<UUID> AWAITING_REQUEST = new HashSet<>();

    private CustomSoundSync() {}

    // ===== Login handshake =====

    public static void onLogin(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        List<String> names = ServerSoundManager.listSoundNames(server);
        List<String> hashes = new ArrayList<>(names.size());
        for (String n : names) {
            String hash = ServerSoundManager.getSoundHash(server, n);
            // A missing hash is sent as an empty string, so names and hashes stay index-aligned.
            hashes.add(hash == null ? "" : hash);
        }
        AWAITING_REQUEST.add(player.m_20148_());
        AlarmsMod.LOGGER.info("Sending list of {} custom sound(s) to player '{}'",
                names.size(), player.m_7755_().getString());
        AlarmsMod.sendToPlayer(player, new PurgeStaleSoundsPacket(names, hashes));
    }

    public static void handleRequest(ServerPlayer player, List<String> requestedNames) {
        MinecraftServer server = player.m_20194_();
        if (server == null || !AWAITING_REQUEST.remove(player.m_20148_())) {
            AlarmsMod.LOGGER.warn("Ignoring unexpected custom sound request from {}",
                    player.m_36316_().getName());
            return;
        }

        Set<String> available = new HashSet<>(ServerSoundManager.listSoundNames(server));
        Set<String> filtered = new HashSet<>();
        // The cap is twice the configured maximum and at least 1; for example, a maximum of 10
        // accepts at most 20 names. Because filtered is a set, duplicate names and names the
        // server lacks do not count toward it.
        int cap = Math.max(1, Config.maxCustomSounds() * 2);
        for (String n : requestedNames) {
            if (filtered.size() >= cap) break; // malformed/malicious request — cap it
            if (available.contains(n)) filtered.add(n);
        }
        for (String n : filtered) {
            // With null data the bytes are fetched through ServerSoundManager.loadSound only when
            // tick reaches the transfer, and these transfers never set the reload flag.
            enqueue(player.m_20148_(), n, null, false);
        }
        if (!filtered.isEmpty()) {
            AlarmsMod.LOGGER.info("Queued {} custom sound(s) for player '{}'",
                    filtered.size(), player.m_7755_().getString());
        }
    }

    // ===== Live deployment to all players =====

    public static void broadcast(MinecraftServer server, String fileName, byte[] data) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            enqueue(p.m_20148_(), fileName, data, true);
        }
    }

    // ===== Queue & tick =====

    private static void enqueue(UUID playerId, String fileName, byte[] data, boolean trigger) {
        Deque<Outgoing> dq = QUEUES.computeIfAbsent(playerId, k -> new ArrayDeque<>());
        // A queued transfer of the same file that has not started is replaced by the new one; one
        // already partly sent is left to finish, and the new one follows it.
        dq.removeIf(o -> o.fileName.equals(fileName) && o.nextChunk == 0);
        dq.addLast(new Outgoing(fileName, data, trigger));
    }

    public static void tick(MinecraftServer server) {
        if (QUEUES.isEmpty()) return;
        int totalBudget = CHUNKS_PER_TICK_TOTAL;
        Iterator<Map.Entry<UUID, Deque<Outgoing>>> it = QUEUES.entrySet().iterator();
        while (it.hasNext() && totalBudget > 0) {
            Map.Entry<UUID, Deque<Outgoing>> e = it.next();
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            Deque<Outgoing> dq = e.getValue();
            // A player the server no longer lists has the whole queue discarded.
            if (p == null) {
                it.remove();
                continue;
            }
            int sentForPlayer = 0;
            while (!dq.isEmpty() && sentForPlayer < CHUNKS_PER_TICK_PER_PLAYER && totalBudget > 0) {
                Outgoing o = dq.peekFirst();
                if (o.data == null) {
                    o.data = ServerSoundManager.loadSound(server, o.fileName);
                    // A file that cannot be loaded is skipped without using any budget.
                    if (o.data == null) {
                        dq.pollFirst();
                        continue;
                    }
                }
                // The count rounds up: 20000 bytes in 8192-byte chunks gives (20000+8191)/8192 =
                // 3, with the last chunk holding 3616 bytes. An empty file still sends one empty
                // chunk.
                int total = Math.max(1, (o.data.length + CustomSoundUploads.CHUNK_SIZE - 1) / CustomSoundUploads.CHUNK_SIZE);
                int idx = o.nextChunk++;
                int from = idx * CustomSoundUploads.CHUNK_SIZE;
                int to = Math.min(from + CustomSoundUploads.CHUNK_SIZE, o.data.length);
                byte[] chunk = Arrays.copyOfRange(o.data, from, to);
                // Only the final chunk of a transfer queued with trigger true carries the reload
                // flag.
                AlarmsMod.sendToPlayer(p, new SyncCustomSoundPacket(o.fileName, idx, total, o.triggerReload && idx == total - 1, chunk));
                if (o.nextChunk >= total) dq.pollFirst();
                sentForPlayer++;
                totalBudget--;
            }
            if (dq.isEmpty()) it.remove();
        }
    }

    public static void dropPlayer(UUID playerId) {
        QUEUES.remove(playerId);
        AWAITING_REQUEST.remove(playerId);
    }
}
