// Stand-in for Minecraft's Scoreboard: teams and their members, by scoreboard name.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam addPlayerTeam(String name) {
        return teams.computeIfAbsent(name, PlayerTeam::new);
    }

    public PlayerTeam getPlayersTeam(String playerName) { return teamsByPlayer.get(playerName); }

    /**
     * Minecraft also adds the name to the team's player set.
     */
    public void addPlayerToTeam(String playerName, PlayerTeam team) { teamsByPlayer.put(playerName, team); }
}
