// Stand-in for Minecraft's ClientLevel: the client's copy of the dimension its player is in.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final GameRules gameRules = new GameRules();

    public ClientLevel(Minecraft minecraft, ResourceKey<Level> dimension) {
        super(dimension, true);
        this.minecraft = minecraft;
    }

    @Override public GameRules getGameRules() { return gameRules; }
    @Override public MinecraftServer getServer() { return null; }
    /**
     * The game lists every player in the level, while this lists only the client's own player, or
     * none.
     */
    @Override public List<? extends Player> players() { return minecraft.player == null ? List.of() : List.of(minecraft.player); }
}
