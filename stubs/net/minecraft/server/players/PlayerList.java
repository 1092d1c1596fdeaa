// Stand-in for Minecraft's PlayerList: the players online and the operators.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public List<ServerPlayer> getPlayers() { return players; }
    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }
    /** getPlayer */
    public ServerPlayer m_11259_(UUID id) { return getPlayer(id); }

    /** Makes the player an operator at the given permission level (the server's op-permission level is 4). */
    public void op(UUID id, int level) { ops.put(id, level); }

    public int getPermissionLevel(UUID id) { return ops.getOrDefault(id, 0); }
}
