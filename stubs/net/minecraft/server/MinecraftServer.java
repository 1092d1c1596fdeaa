// Stand-in for Minecraft's integrated server: levels, players, rules, teams and its tick.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.SimpleChannel;

public class MinecraftServer implements Executor {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameRules gameRules;
    private final Scoreboard scoreboard;
    private final GameProfileCache profileCache;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private GameProfile singleplayerProfile;
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        this(worldFolder, new PlayerList(), new GameRules(), new Scoreboard(), new GameProfileCache());
    }

    /** A server started again on the world a stopped one saved: same folder, rules, teams, operators and profiles. */
    public MinecraftServer(MinecraftServer saved) {
        this(saved.worldFolder, saved.playerList, saved.gameRules, saved.scoreboard, saved.profileCache);
    }

    private MinecraftServer(Path worldFolder, PlayerList playerList, GameRules gameRules, Scoreboard scoreboard, GameProfileCache profileCache) {
        this.worldFolder = worldFolder;
        this.playerList = playerList;
        this.gameRules = gameRules;
        this.scoreboard = scoreboard;
        this.profileCache = profileCache;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }

    public PlayerList getPlayerList() { return playerList; }
    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    public GameRules getGameRules() { return gameRules; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public GameProfileCache getProfileCache() { return profileCache; }

    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.id()); }

    public void setSingleplayerProfile(GameProfile profile) { singleplayerProfile = profile; }

    /** The integrated server's host: the player whose game this world runs in. */
    public boolean isSingleplayerOwner(GameProfile profile) {
        return singleplayerProfile != null && singleplayerProfile.getName().equals(profile.getName());
    }
    /** isSingleplayerOwner */
    public boolean m_7779_(GameProfile profile) { return isSingleplayerOwner(profile); }

    public int getProfilePermissions(GameProfile profile) { return playerList.getPermissionLevel(profile.getId()); }

    public int getTickCount() { return tickCount; }

    /** Runs on the server's next tick. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** A channel message from a player's client: handled on the server's next tick. */
    public void receive(ServerPlayer sender, SimpleChannel channel, byte[] payload) {
        execute(() -> channel.receive(payload, new CustomPayloadEvent.Context(PacketFlow.SERVERBOUND, sender, Runnable::run)));
    }

    /** One server tick: received work, the tick events, the block entity tickers, then block changes to clients. */
    public void tick() {
        tickCount++;
        // Every queued task, even one queued while draining, runs here as the tick's first step;
        // the game runs them while waiting between ticks.
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : getAllLevels()) level.tickBlockEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        for (ServerLevel level : getAllLevels()) level.broadcastChanges();
        for (ServerPlayer player : playerList.getPlayers()) player.broadcastHands();
    }
}
