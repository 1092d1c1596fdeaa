package net.lornero.simpleMod.blocks.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.blocks.AlarmBlock;
import net.lornero.simpleMod.init.AlarmsModBlockEntities;
import net.lornero.simpleMod.network.messages.StopCustomSoundPacket;
import net.lornero.simpleMod.utils.SoundRange;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Speaker variant of the alarm. It shares the lantern's configuration but does not flash: the
 * block's {@code ACTIVE} state follows {@code active}, and the sound is started once per activation
 * (looped on the client when {@code loop} is set) for players in range. While a looping sound plays,
 * players entering range are picked up periodically and players far out of range are forgotten.
 */
public class SpeakerBlockEntity extends AlarmBlockEntity {
    /** How often (in ticks) a looping speaker re-checks which players should hear it. */
    private static final int LISTENER_CHECK_INTERVAL_TICKS = 10;

    /** Players who were sent the current sound, keyed by UUID. */
    private final Map<UUID, ServerPlayer> listeners = new HashMap<>();
    /** Set when the selected sound changes while active; playback restarts on the next tick. */
    private boolean restartPending = false;
    /**
     * Counts ticks up to LISTENER_CHECK_INTERVAL_TICKS and is reset on each check and on each
     * playback start.
     */
    private int listenerCheckTimer = 0;

    public SpeakerBlockEntity(BlockPos pos, BlockState blockState) {
        super(AlarmsModBlockEntities.SPEAKER_BLOCK_ENTITY.get(), pos, blockState);
    }

    /** Server-side: keep the block's lit state in line with {@code active} and start, restart,
     *  refresh or stop playback. */
    @Override
    public void tick() {
        // This check also rules out a null level and the client side.
        if (!(level instanceof ServerLevel serverLevel)) return;

        BlockState state = getBlockState();
        boolean current = state.getValue(AlarmBlock.ACTIVE);
        if (current != active) {
            serverLevel.setBlockAndUpdate(worldPosition, state.setValue(AlarmBlock.ACTIVE, active));
        }
        if (!active) {
            // hasPlayedFirstSound marks "sound started for this activation", so this cleanup runs
            // only once per deactivation.
            if (hasPlayedFirstSound) {
                // Deactivated: stop looping sounds for everyone who heard them.
                restartPending = false;
                // Non-looping sounds are left to finish, but the listener set is still cleared.
                if (loop) stopForListeners();
                listeners.clear();
                hasPlayedFirstSound = false;
                setChanged();
            }
        } else if (!hasPlayedFirstSound || restartPending) {
            // First tick of an activation, or the sound changed: stop the old sound and start anew.
            restartPending = false;
            // On a first activation the listener set is empty, so this does nothing. On a restart
            // it silences the old sound first.
            stopForListeners();
            startPlayback(serverLevel);
            // This is set even when no packet was sent because volume is 0, so it does not retry
            // every tick.
            hasPlayedFirstSound = true;
            setChanged();
        } else if (loop && ++listenerCheckTimer >= LISTENER_CHECK_INTERVAL_TICKS) {
            listenerCheckTimer = 0;
            refreshListeners(serverLevel);
        }
    }

    /** Restart playback with the new sound on the next tick. */
    @Override
    public void onSelectedSoundChangedWhileActive(String oldSound) {
        // Does not call the base version. The old sound is stopped by stopForListeners in the next
        // tick.
        this.restartPending = true;
    }

    /** Stop the sound for its listeners when the speaker is removed while playing. */
    @Override
    public void setRemoved() {
        // stopForListeners covers recorded listeners; the broadcast also reaches anyone within
        // range + 32 who is not recorded.
        if (level instanceof ServerLevel && hasPlayedFirstSound) {
            stopForListeners();
            broadcastStopCustomSound();
        }
        super.setRemoved();
    }

    private void startPlayback(ServerLevel serverLevel) {
        listenerCheckTimer = 0;
        // The client loops the sound only when loop is set.
        Object packet = createPlayPacket(loop);
        // When volume is 0, no listeners are recorded.
        if (packet == null) return;

        double rangeSq = rangeSq(0);
        for (ServerPlayer player : serverLevel.players()) {
            if (distanceSqTo(player) <= rangeSq) {
                AlarmsMod.sendToPlayer(player, packet);
                listeners.put(player.getUUID(), player);
            }
        }
    }

    private void refreshListeners(ServerLevel serverLevel) {
        // Players join within the range but are dropped only beyond range + 16. With range 30, a
        // player joins at up to 30 blocks and is dropped beyond 46, so players near the edge are
        // not re-sent the sound repeatedly.
        double forgetSq = rangeSq(SoundRange.FORGET_MARGIN);
        listeners.entrySet().removeIf(entry -> {
            ServerPlayer player = entry.getValue();
            // Drops players who disconnected, changed level, or were replaced by a different
            // ServerPlayer object for the same UUID, such as after a respawn.
            return player.hasDisconnected()
                    || player.level() != serverLevel
                    || serverLevel.getPlayerByUUID(entry.getKey()) != player
                    || distanceSqTo(player) > forgetSq;
        });

        double rangeSq = rangeSq(0);
        Object playable = null;
        for (ServerPlayer player : serverLevel.players()) {
            // The identity comparison lets a replaced player object for the same UUID receive the
            // sound again.
            if (listeners.get(player.getUUID()) == player || distanceSqTo(player) > rangeSq) continue;
            if (playable == null) {
                // Build the packet only once a new listener needs it.
                playable = createPlayPacket(true);
                // A null packet means volume is now 0, so no one is added.
                if (playable == null) return;
            }
            AlarmsMod.sendToPlayer(player, playable);
            listeners.put(player.getUUID(), player);
        }
    }

    private void stopForListeners() {
        if (listeners.isEmpty()) return;
        StopCustomSoundPacket stop = new StopCustomSoundPacket(
                worldPosition.getX() + 0.5,
                worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5);
        for (ServerPlayer player : listeners.values()) {
            // Disconnected players and players in another level are skipped.
            if (!player.hasDisconnected() && player.level() == level) {
                AlarmsMod.sendToPlayer(player, stop);
            }
        }
        listeners.clear();
    }

    private double rangeSq(int marginBlocks) {
        // Range 30 with a margin of 16 gives 46 blocks, or 2116 squared.
        double blocks = SoundRange.clamp(range) + marginBlocks;
        return blocks * blocks;
    }
}
