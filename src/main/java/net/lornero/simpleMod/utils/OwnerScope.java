package net.lornero.simpleMod.utils;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

/**
 * The asterionAlarmsOwnerOnly gamerule and the permission it implies: with the
 * rule enabled players only link and configure devices owned by players in
 * their own scoreboard team. Operators and the logical server owner are exempt
 * when configuring. Devices with no recorded owner are free for anyone.
 */
public final class OwnerScope {
    /**
     * On by default in new worlds.
     */
    public static final GameRules.Key<GameRules.BooleanValue> OWNER_ONLY =
            GameRules.register("asterionAlarmsOwnerOnly", GameRules.Category.MISC, GameRules.BooleanValue.create(true));

    private OwnerScope() {}

    /** Forces class loading so the rule is registered before worlds load. */
    public static void init() {}

    public static boolean enabled(Level level) {
        // Always false on the client, so client-side checks never restrict.
        return level != null && !level.isClientSide() && level.getGameRules().getBoolean(OWNER_ONLY);
    }

    /** Link check: allowed when the rule is off, an owner is unknown or both owners match; otherwise same team. */
    public static boolean linked(Level level, UUID a, UUID b) {
        // Unlike mayConfigure, linking has no operator or host exemption.
        if (!enabled(level) || a == null || b == null || a.equals(b)) {
            return true;
        }
        return sameTeam(level.getServer(), a, b);
    }

    /**
     * May {@code player} configure the device owned by {@code owner}?
     */
    public static boolean mayConfigure(ServerPlayer player, UUID owner) {
        Level level = player.level();
        if (!enabled(level) || owner == null || owner.equals(player.getUUID())) {
            return true;
        }
        MinecraftServer server = player.getServer();
        // Operators at permission level 2 and the singleplayer or LAN host bypass the team check.
        if (player.hasPermissions(2) || (server != null && server.isSingleplayerOwner(player.getGameProfile()))) {
            return true;
        }
        return sameTeam(server, player.getUUID(), owner);
    }

    /** Explains a scope refusal to the player (action bar). */
    public static void refuse(ServerPlayer player, UUID owner) {
        String name = nameOf(player.getServer(), owner);
        player.displayClientMessage(Component.literal(
                "§cOnly " + (name == null ? "the owner" : name) + " (or their team) can change this."), true);
    }

    private static boolean sameTeam(MinecraftServer server, UUID a, UUID b) {
        if (server == null) {
            return false;
        }
        String nameA = nameOf(server, a);
        String nameB = nameOf(server, b);
        if (nameA == null || nameB == null) {
            return false; // unresolvable name: not treated as the same team
        }
        PlayerTeam teamA = server.getScoreboard().getPlayersTeam(nameA);
        // Requires a real team, so two players who are both without a team don't count as
        // teammates.
        return teamA != null && teamA == server.getScoreboard().getPlayersTeam(nameB);
    }

    /** Online scoreboard name, falling back to the server's profile cache. */
    private static String nameOf(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) {
            return null;
        }
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            return online.getScoreboardName();
        }
        GameProfileCache cache = server.getProfileCache();
        // An offline player missing from the profile cache resolves to null, which denies the team
        // match.
        return cache == null ? null : cache.get(uuid).map(GameProfile::getName).orElse(null);
    }
}
