/*
 * Checks the bookkeeping that keeps server registries and client sounds from outliving their
 * blocks, levels and players. Alarm and controller registries are pruned of blockless positions on
 * a 600-tick cycle and emptied when the host stops, and client sounds stop on logout or when the
 * client's own level unloads. A leaving player's queued sync chunks and open uploads are dropped.
 * Each test starts its own host, and the WAV and message helpers feed the last test.
 */
package net.lornero.simpleMod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.asterion.logic.controller.ControllerCore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Set;

import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.init.AlarmsModItems;
import net.lornero.simpleMod.logic.AlarmsLogic;
import net.lornero.simpleMod.network.messages.SyncCustomSoundPacket;
import net.lornero.simpleMod.network.messages.UploadCustomSoundPacket;
import net.lornero.simpleMod.utils.AlarmControllerRegistry;
import net.lornero.simpleMod.utils.AlarmRegistry;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.loading.Host;

import org.junit.jupiter.api.Test;

class HousekeepingTest {
    @Test
    void registriesArePrunedAndClearedAndALeavingClientStopsItsSounds() {
        Host host = Host.start();
        ServerLevel level = host.level();
        BlockPos alarm = AlarmControlTest.place(host, host.player(), AlarmsModItems.RED_ALARM.get(), "hall", 2, 0);
        BlockPos control = AlarmControlTest.place(host, host.player(), AlarmsModItems.ALARM_CONTROL.get(), null, 0, 3);
        ControllerCore core = ControllerCore.of(level.getBlockEntity(control));
        core.module(AlarmsLogic.MODULE).rename(core, "hall");
        // Entries whose block went without telling the registries.
        AlarmRegistry.register(level, new BlockPos(5, 64, 5), "hall");
        AlarmControllerRegistry.register(level, new BlockPos(6, 64, 6), "hall");
        ((AlarmBlockEntity) level.getBlockEntity(alarm)).active = true;

        // 600 ticks include one prune pass, which drops the two blockless positions and keeps the
        // real alarm and controller.
        host.tick(600);
        assertEquals(Set.of(alarm), AlarmRegistry.getAlarmsByName(level, "hall"));
        assertEquals(Set.of(control), AlarmControllerRegistry.getControllers(level, "hall"));
        // The sound the alarm plays now (sounds have no length here, so earlier one-shots linger).
        List<SoundInstance> playing = host.client().getSoundManager().getPlaying();
        SoundInstance buzzer = playing.get(playing.size() - 1);

        // Logging out stops the alarm sound the client was playing.
        host.logout(host.player());
        host.tick();
        assertFalse(host.client().getSoundManager().isActive(buzzer));

        // Unloading the level clears what is still registered there.
        AlarmRegistry.register(level, new BlockPos(5, 64, 5), "hall");
        AlarmControllerRegistry.register(level, new BlockPos(6, 64, 6), "hall");
        // Stopping the host unloads the level, which empties both registries for it.
        host.stop();
        assertTrue(AlarmRegistry.getAllAlarmsInDimension(level).isEmpty());
        assertTrue(AlarmControllerRegistry.getControllers(level, "hall").isEmpty());
    }

    @Test
    void pruningRunsEvery600TicksAndKeepsPositionsInUnloadedChunks() {
        Host host = Host.start();
        ServerLevel level = host.level();
        BlockPos gone = new BlockPos(5, 64, 5);
        BlockPos unloaded = new BlockPos(40, 64, 40);
        AlarmRegistry.register(level, gone, "a");
        // Ticking only until the blockless entry vanishes, at most 600 ticks, ends the loop on the
        // tick the prune ran.
        for (int i = 0; i < 600 && !AlarmRegistry.getAlarmsByName(level, "a").isEmpty(); i++) host.tick();
        assertTrue(AlarmRegistry.getAlarmsByName(level, "a").isEmpty());

        // The last prune ran on the last tick: the next one comes 600 ticks later.
        for (BlockPos pos : List.of(gone, unloaded)) {
            AlarmRegistry.register(level, pos, "a");
            AlarmControllerRegistry.register(level, pos, "a");
        }
        // A position in an unloaded chunk cannot be checked for a block, so pruning has to keep
        // it.
        level.unloadChunk(unloaded);
        // After 599 more ticks no prune has run, so both positions remain in both registries.
        host.tick(599);
        assertEquals(Set.of(gone, unloaded), AlarmRegistry.getAlarmsByName(level, "a"));
        assertEquals(Set.of(gone, unloaded), AlarmControllerRegistry.getControllers(level, "a"));
        // The 600th tick prunes: the blockless loaded position goes and the unloaded one stays.
        host.tick();
        assertEquals(Set.of(unloaded), AlarmRegistry.getAlarmsByName(level, "a"));
        assertEquals(Set.of(unloaded), AlarmControllerRegistry.getControllers(level, "a"));
    }

    @Test
    void theClientStopsItsSoundsOnLoggingOutAndWhenItsOwnLevelUnloads() {
        Host host = Host.start();
        BlockPos alarm = AlarmControlTest.place(host, host.player(), AlarmsModItems.RED_ALARM.get(), "hall", 2, 0);
        ((AlarmBlockEntity) host.level().getBlockEntity(alarm)).active = true;
        SoundManager sounds = host.client().getSoundManager();
        host.tick(2);
        SoundInstance first = sounds.getPlaying().get(sounds.getPlaying().size() - 1);
        // Unloading the server level leaves the client's sounds playing, and only an unload of the
        // client's own level stops them.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(host.level()));
        assertTrue(sounds.isActive(first));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(host.client().level));
        assertFalse(sounds.isActive(first));

        host.tick(40); // the alarm sounds again at its next flash
        SoundInstance second = sounds.getPlaying().get(sounds.getPlaying().size() - 1);
        assertTrue(second != first && sounds.isActive(second));
        // The logout event on its own stops the second sound.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(sounds.isActive(second));
    }

    /** A silent 16-bit mono WAV at 8 kHz. */
    private static byte[] wav(int samples) {
        // No samples are written, so the data stays zero and the clip is silent. For example,
        // 150000 samples make a 300044-byte file.
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * samples);
        return b.array();
    }

    private static long syncChunks(ServerPlayer player) {
        // Counts the sync chunks delivered to the player so far.
        return player.received().stream().filter(m -> m instanceof SyncCustomSoundPacket).count();
    }

    private static boolean toldToFinishUploads(Host host) {
        // True once any message shown to the client player contains the refusal text.
        return host.client().player.shownMessages().stream()
                .anyMatch(s -> s.message().getString().contains("finish your other uploads first"));
    }

    @Test
    void aLeavingPlayerLosesItsSyncQueueAndItsOpenUploads() {
        Host host = Host.start();
        ServerPlayer ann = host.join("Ann");
        // Dev uploads a sound of 37 chunks; the server sends it to everyone, 32 chunks a tick.
        UploadCustomSoundPacket.split("big.wav", wav(150_000)).forEach(AlarmsMod::sendToServer);
        host.tick();
        assertEquals(32, syncChunks(ann));
        // The rejoined player gets no sync chunks in two ticks, so the 5 chunks left after the
        // first 32 were dropped with the old queue and nothing is resent.
        host.logout(ann);
        ServerPlayer again = host.join("Ann");
        host.tick(2);
        assertEquals(0, syncChunks(again));

        // Two open uploads are the most a player may have; they go when the player leaves.
        for (String name : List.of("a.wav", "b.wav", "c.wav")) {
            // Each packet opens an upload as chunk 0 of 2, so none completes and the third goes
            // past the limit.
            AlarmsMod.sendToServer(new UploadCustomSoundPacket(name, 0, 2, new byte[10]));
        }
        host.tick();
        assertTrue(toldToFinishUploads(host));
        host.logout(host.player());
        host = Host.start();
        AlarmsMod.sendToServer(new UploadCustomSoundPacket("d.wav", 0, 2, new byte[10]));
        host.tick();
        // On a new host a fresh upload is not refused, so the earlier open uploads did not carry
        // over.
        assertFalse(toldToFinishUploads(host));
    }
}
