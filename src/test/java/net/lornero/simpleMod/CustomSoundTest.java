/*
 * Exercises custom alarm sounds end to end on a started game host: a file is chosen in the
 * controller dialog, checked, uploaded, saved by the server and sent back to every player in
 * chunks, then played through OpenAL by alarm and speaker blocks. Static helpers build WAV and MP3
 * bytes, wait for the mod's worker threads, read the toast line and find OpenAL sources by
 * position, and each test starts from fresh() and uses them. The client's sound folder, volume
 * options and sound manager carry over between tests, so cleanUp runs reset after every one.
 */
package net.lornero.simpleMod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.asterion.logic.api.LogicApi;
import com.asterion.logic.controller.ControllerCore;
import com.asterion.logic.graph.LogicNode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

import net.lornero.simpleMod.blocks.AlarmBlock;
import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.client.CustomSoundPack;
import net.lornero.simpleMod.client.SoundUploader;
import net.lornero.simpleMod.init.AlarmsModItems;
import net.lornero.simpleMod.logic.AlarmsLogic;
import net.lornero.simpleMod.logic.AlarmsModule;
import net.lornero.simpleMod.network.messages.PlayCustomSoundPacket;
import net.lornero.simpleMod.network.messages.PurgeStaleSoundsPacket;
import net.lornero.simpleMod.network.messages.SyncCustomSoundPacket;
import net.lornero.simpleMod.network.messages.UploadCustomSoundPacket;
import net.lornero.simpleMod.utils.ServerSoundManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.fml.loading.Host;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

class CustomSoundTest {

    /** A mono 16-bit PCM WAV of a 440 Hz tone. */
    static byte[] wav(int rate, double seconds) {
        // The cast truncates toward zero: 8000 Hz for 20.4 s gives 163200 samples, and for 30.5 s
        // it gives 244000.
        int samples = (int) (rate * seconds);
        // The buffer holds 44 header bytes plus two bytes per sample, in the little-endian order
        // RIFF requires, so 163200 samples make a 326444-byte file.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes, which is 36 header bytes plus the
        // data. The format chunk declares PCM, one channel, the given rate, a byte rate of rate*2,
        // a block align of 2 and 16 bits per sample, followed by the data length.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        // An amplitude of 8000 stays well inside the signed 16-bit range, and the phase advances
        // by 440 cycles for each second of samples.
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / rate)));
        return b.array();
    }

    /** Silent MPEG-1 Layer III frames, 32 kbit/s, 32 kHz, mono: 144 bytes and 36 ms each. */
    static byte[] mp3(int frames) {
        // Every frame repeats the same four header bytes with the rest left zero, so the output is
        // 144 bytes times frames. For example, 28 frames give 4032 bytes, which is about 1 s at 36
        // ms a frame.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            byte[] frame = new byte[144];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x18;
            frame[3] = (byte) 0xC4;
            out.writeBytes(frame);
        }
        return out.toByteArray();
    }

    /** Lets the mod's worker threads (manifest, decode) finish, then ticks; repeated. */
    static void settle(Host host, int rounds) throws InterruptedException {
        // Each round waits up to 5 s on every live worker thread, then ticks once. A tick can hand
        // new work to fresh worker threads, which the next round then waits for.
        for (int i = 0; i < rounds; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("AsterionAlarms-")) t.join(5000);
            }
            host.tick();
        }
    }

    /** A fresh world whose login sound list has been handled by the client. */
    static Host fresh() throws InterruptedException {
        Host host = Host.start();
        // Two rounds let the login sound list be processed and its results reach the client before
        // a test begins.
        settle(host, 2);
        return host;
    }

    /** The OpenAL source placed at a block's centre, or 0: the client made it, so the test looks it up by position. */
    static int sourceAt(BlockPos pos) {
        float[] x = new float[1], y = new float[1], z = new float[1];
        // This probes names 1 to 1023 and skips those that are not sources. A match needs exact
        // float equality with the block centre, and the lowest matching name wins.
        for (int id = 1; id < 1024; id++) {
            if (!AL10.alIsSource(id)) continue;
            AL10.alGetSource3f(id, AL10.AL_POSITION, x, y, z);
            if (x[0] == pos.getX() + 0.5f && y[0] == pos.getY() + 0.5f && z[0] == pos.getZ() + 0.5f) return id;
        }
        // A result of 0 means no source sits there, and callers assert it is non-zero before using
        // it.
        return 0;
    }

    /** The client's sound folder, options and sound manager outlive the world: reset them after each test. */
    static void reset() throws Exception {
        // Without a client instance there is no sound folder or options to reset.
        if (Minecraft.getInstance() == null) return;
        // Empties the client's downloaded sound files so the next test's registered sound list
        // starts empty.
        try (var files = Files.list(CustomSoundPack.getSoundsDir())) {
            for (Path f : files.toList()) Files.delete(f);
        }
        // Rebuilds the registered custom sounds from the now empty folder.
        CustomSoundPack.onResourcesLoaded();
        Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.MASTER, 1f);
        Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.BLOCKS, 1f);
        // Stops anything still playing so a leftover OpenAL source cannot match a later sourceAt
        // lookup.
        Minecraft.getInstance().getSoundManager().stopAll();
    }

    @AfterEach
    void cleanUp() throws Exception {
        reset();
    }

    static String toast(Host host) {
        // Renders one frame and returns the first text drawn at y 3, or an empty string when
        // nothing is drawn there.
        return host.render(0, 0).strings().stream().filter(d -> d.y() == 3).map(d -> d.text()).findFirst().orElse("");
    }

    /** Opens the alarm control's setup page, chooses the file in the dialog and clicks Upload Sound. */
    static void uploadThroughTheDialog(Host host, Path chosen) throws Exception {
        // The control block is placed and opened only when the controller screen is not already
        // showing, so repeated calls within one test reuse the open screen.
        if (!(host.client().screen instanceof com.asterion.logic.client.LogicControllerScreen)) {
            BlockPos ctl = AlarmControlTest.place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 3, 0);
            host.rightClickBlock(host.player(), ctl, Direction.UP);
            host.tick(2);
        }
        host.chooseFile(chosen);
        host.click(294, 281);
        // The dialog runs on its own thread. Joining it for up to 20 s makes sure the toast and
        // any upload packets exist before the caller checks them.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("AsterionAlarms-FileDialog")) t.join(20000);
        }
    }

    @Test
    void anUploadedFileIsSavedAndSentToEveryPlayerInBudgetedChunks() throws Exception {
        Host host = fresh();
        MinecraftServer server = host.server();
        ServerPlayer bob = host.join("Bob");
        bob.received().clear();
        // 20.4 s at 8000 Hz makes a 326444-byte file, which the server later sends as 40 sync
        // chunks.
        byte[] data = wav(8000, 20.4);
        // The stored name is lowercased, with the space and the mark replaced by underscores, so
        // My Siren!.WAV is saved as my_siren_.wav.
        Path chosen = Files.write(host.gameDir().resolve("My Siren!.WAV"), data);
        uploadThroughTheDialog(host, chosen);
        assertEquals("\u00a7aUpload complete \u2014 waiting for server\u2026", toast(host));

        // One tick lets the server handle the upload packets, save the file, record the uploader
        // as owner and start the sync.
        host.tick();
        assertArrayEquals(data, Files.readAllBytes(ServerSoundManager.getSoundsDir(server).resolve("my_siren_.wav")));
        assertEquals(host.player().getUUID(), ServerSoundManager.getOwner(server, "my_siren_"));
        // Only 32 sync chunks go out on the first tick, and the rest wait for the next one.
        assertEquals(32, bob.received().size());
        host.tick();
        // The cast fails if the player received anything other than sync chunks.
        List<SyncCustomSoundPacket> sent = bob.received().stream().map(SyncCustomSoundPacket.class::cast).toList();
        assertEquals(40, sent.size());
        // The second tick sends the remaining 8, and the last of the 40 carries the reload flag.
        assertTrue(sent.get(39).triggerReload());

        // The client reassembles the chunks under the same sanitized name and registers the sound
        // under the custom path.
        Path local = CustomSoundPack.getSoundsDir().resolve("my_siren_.wav");
        assertArrayEquals(data, Files.readAllBytes(local));
        assertTrue(SoundUploader.allSounds().contains("asterionalarms:custom/my_siren_"));
        Files.delete(chosen);
    }

    @Test
    void theDialogRefusesTooLargeUnknownAndTooLongFilesWithAToast() throws Exception {
        Host host = fresh();
        // The file is one byte over 5 MiB.
        Path big = Files.write(host.gameDir().resolve("big.wav"), new byte[5 * 1024 * 1024 + 1]);
        uploadThroughTheDialog(host, big);
        assertEquals("\u00a7cFile too large! Max 5 MB.", toast(host));
        // A .mp3 name with plain text content fails the format check.
        Path text = Files.writeString(host.gameDir().resolve("notes.mp3"), "not audio");
        uploadThroughTheDialog(host, text);
        assertEquals("\u00a7cNot a valid MP3 or WAV file!", toast(host));
        // The clip runs 30.5 s, past the 30 s limit, and the toast reports the measured length.
        Path longClip = Files.write(host.gameDir().resolve("long.wav"), wav(8000, 30.5));
        uploadThroughTheDialog(host, longClip);
        assertEquals("\u00a7cClip too long! 30.5s (max 30s).", toast(host));
        // Cancelling the dialog with no file leaves the previous toast unchanged.
        uploadThroughTheDialog(host, null);
        assertEquals("\u00a7cClip too long! 30.5s (max 30s).", toast(host));
        host.tick();
        // After a tick the server still holds no sounds, because none of the refused files was
        // sent.
        assertTrue(ServerSoundManager.listSoundNames(host.server()).isEmpty());
        for (Path p : List.of(big, text, longClip)) Files.delete(p);
    }

    @Test
    void onLoginTheClientPurgesAndFetchesSoundsAndHearsActiveLoops() throws Exception {
        Host host = fresh();
        MinecraftServer server = host.server();
        // The server copy of siren differs from the client's 0.25 s file, while same is
        // byte-identical on both sides.
        byte[] siren = wav(8000, 0.75), same = wav(8000, 0.3);
        ServerSoundManager.saveSound(server, "login_siren.wav", siren, null);
        ServerSoundManager.saveSound(server, "login_same.wav", same, null);
        Path dir = CustomSoundPack.getSoundsDir();
        Files.write(dir.resolve("login_siren.wav"), wav(8000, 0.25));
        // The stale file exists only on the client, so the purge has to remove it.
        Files.write(dir.resolve("login_stale.wav"), same);
        Files.write(dir.resolve("login_same.wav"), same);
        // Giving the matching file an old modification time lets the test see that it is never
        // rewritten.
        FileTime old = FileTime.fromMillis(1_000_000_000_000L);
        Files.setLastModifiedTime(dir.resolve("login_same.wav"), old);
        // Offset 3 puts the alarm at x 3, whose centre of 3.5 is the x the replay packet carries.
        BlockPos pos = AlarmControlTest.place(host, AlarmsModItems.RED_ALARM.get(), "hall", 3, 0);
        AlarmBlockEntity alarm = (AlarmBlockEntity) host.level().getBlockEntity(pos);
        alarm.selectedSound = "asterionalarms:custom/login_siren";
        alarm.active = true;
        // Half an upload is pending when the player leaves.
        List<UploadCustomSoundPacket> half = UploadCustomSoundPacket.split("half.wav", siren);
        // Index 1 is sent later, so split yields at least two chunks here, and only the first
        // reaches the server now.
        AlarmsMod.sendToServer(half.get(0));
        host.tick();

        // On joining, the purge list arrives first and the replay of active loops second, which is
        // what the indexes below check.
        ServerPlayer bob = host.join("Bob");
        PurgeStaleSoundsPacket list = (PurgeStaleSoundsPacket) bob.received().get(0);
        // Names arrive sorted, and each SHA-1 hash sits at the same index as its name.
        assertEquals(List.of("login_same.wav", "login_siren.wav"), list.validNames());
        assertEquals(List.of(ServerSoundManager.sha1(same), ServerSoundManager.sha1(siren)), list.hashes());
        PlayCustomSoundPacket replay = (PlayCustomSoundPacket) bob.received().get(1);
        assertEquals("login_siren", replay.soundName());
        assertEquals(3.5, replay.x());

        // Saving and reloading logs the player out and back in. Four settle rounds let the purge,
        // the downloads and the registration finish.
        host.saveAndReload();
        settle(host, 4);
        // The stale file is deleted, siren is replaced by the server bytes, and same keeps its old
        // time because its hash already matched.
        assertFalse(Files.exists(dir.resolve("login_stale.wav")));
        assertArrayEquals(siren, Files.readAllBytes(dir.resolve("login_siren.wav")));
        assertEquals(old, Files.getLastModifiedTime(dir.resolve("login_same.wav")));
        // Registered names drop the extension and come in this order.
        assertEquals(List.of("login_same", "login_siren"), CustomSoundPack.getRegisteredSounds());
        // Logging out dropped the half upload: its second chunk alone completes nothing.
        AlarmsMod.sendToServer(half.get(1));
        host.tick();
        assertFalse(ServerSoundManager.soundExists(host.server(), "half"));
    }

    @Test
    void aCustomAlarmSoundPlaysThroughOpenAlFadedByDistanceAndVolumes() throws Exception {
        Host host = fresh();
        Path dir = CustomSoundPack.getSoundsDir();
        // The 0.3 s WAV is a one-shot for the alarm, and the 28-frame MP3 lasts about a second and
        // loops on the speaker.
        Files.write(dir.resolve("beep14.wav"), wav(8000, 0.3));
        Files.write(dir.resolve("hum14.mp3"), mp3(28));
        // Master at 0.5 times blocks at 0.8 gives the 0.4 factor in the gains checked below.
        host.client().options.setSoundSourceVolume(SoundSource.MASTER, 0.5f);
        host.client().options.setSoundSourceVolume(SoundSource.BLOCKS, 0.8f);
        BlockPos pos = AlarmControlTest.place(host, AlarmsModItems.RED_ALARM.get(), "hall", 4, 0);
        AlarmBlockEntity alarm = (AlarmBlockEntity) host.level().getBlockEntity(pos);
        alarm.selectedSound = "asterionalarms:custom/beep14";
        alarm.range = 16;
        alarm.flashSpeed = 0;
        alarm.active = true;
        BlockPos speakerPos = AlarmControlTest.place(host, AlarmsModItems.SPEAKER.get(), "hall", -4, 0);
        AlarmBlockEntity speaker = (AlarmBlockEntity) host.level().getBlockEntity(speakerPos);
        speaker.selectedSound = "asterionalarms:custom/hum14";
        speaker.active = true;

        host.tick();
        // The tick starts decoding on a worker thread, and settle waits for it so that both
        // sources exist.
        settle(host, 1);
        int beep = sourceAt(pos), hum = sourceAt(speakerPos);
        assertTrue(beep != 0 && hum != 0);
        assertEquals(AL10.AL_FALSE, AL10.alGetSourcei(beep, AL10.AL_LOOPING));
        assertEquals(AL10.AL_TRUE, AL10.alGetSourcei(hum, AL10.AL_LOOPING));
        // The fade is linear over range 16. The alarm centre is 4 blocks away along x and 0.5
        // along another axis, so the distance is sqrt(16.25) ≈ 4.03, the fade ≈ 0.748 and the gain
        // ≈ 0.299.
        float fade = 1f - (float) Math.sqrt(4 * 4 + 0.25) / 16f;
        assertEquals(fade * 0.4f, AL10.alGetSourcef(beep, AL10.AL_GAIN), 0.005f);
        // At x 12.5 the player is 8 along x from the centre at 4.5, a distance of sqrt(64.25) ≈
        // 8.02. The gain therefore drops to about (1 − 0.501) × 0.4 ≈ 0.2 on the next tick.
        host.move(host.player(), 12.5, 64, 0.5);
        host.tick();
        assertEquals((1f - (float) Math.sqrt(64.25) / 16f) * 0.4f, AL10.alGetSourcef(beep, AL10.AL_GAIN), 0.005f);

        // 500 ms outlasts the 0.3 s beep, so its source is gone after the next tick while the
        // looping hum stays.
        Thread.sleep(500);
        host.tick();
        assertFalse(AL10.alIsSource(beep));
        assertTrue(AL10.alIsSource(hum));
        // Deactivating the speaker ends its loop within two ticks.
        speaker.active = false;
        host.tick(2);
        assertFalse(AL10.alIsSource(hum));
    }

    @Test
    void aLoopingCustomSoundEndsPastRangePlus32AndWhenThePlayerLeaves() throws Exception {
        Host host = fresh();
        // One sound for both, not yet decoded: each block gets its own source.
        Files.write(CustomSoundPack.getSoundsDir().resolve("siren14.wav"), wav(8000, 0.2));
        BlockPos near = AlarmControlTest.place(host, AlarmsModItems.SPEAKER.get(), "hall", -4, 0);
        BlockPos far = AlarmControlTest.place(host, AlarmsModItems.SPEAKER.get(), "hall", 4, 0);
        for (BlockPos pos : List.of(near, far)) {
            AlarmBlockEntity speaker = (AlarmBlockEntity) host.level().getBlockEntity(pos);
            speaker.selectedSound = "asterionalarms:custom/siren14";
            // The near speaker has range 8 and the far one 30, so a single move can put only the
            // near one past range plus 32.
            speaker.range = pos == near ? 8 : 30;
            speaker.active = true;
        }
        host.tick();
        settle(host, 1);
        int nearSource = sourceAt(near), farSource = sourceAt(far);
        assertTrue(nearSource != 0 && farSource != 0);

        // At x 36.6 the near centre at −3.5 is about 40.1 away, just past 8 + 32. The far centre
        // at 4.5 is about 32.1 away, well within 30 + 32.
        host.move(host.player(), 36.6, 64.5, 0.5);
        host.tick();
        assertFalse(AL10.alIsSource(nearSource));
        assertTrue(AL10.alIsSource(farSource));
        // Logging out ends the remaining loop even though it is still in range.
        host.logout(host.player());
        host.tick();
        assertFalse(AL10.alIsSource(farSource));
    }

    @Test
    void theTestButtonPlaysBuiltInAndCustomSoundsWithToasts() throws Exception {
        Host host = fresh();
        // The sound is delivered straight to the client without an upload, so it appears in the
        // sound list.
        CustomSoundPack.receiveSound("test15.wav", wav(8000, 0.3), true);
        BlockPos ctl = AlarmControlTest.place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 3, 0);
        host.rightClickBlock(host.player(), ctl, Direction.UP);
        host.tick(2);

        // With the selection unchanged, the test button plays the built-in buzzer at full volume
        // through the sound manager.
        host.click(386, 281);
        List<SoundInstance> playing = host.client().getSoundManager().getPlaying();
        SoundInstance played = assertInstanceOf(SimpleSoundInstance.class, playing.get(playing.size() - 1));
        assertEquals("asterionalarms:alarm_buzzer", played.getLocation().toString());
        assertEquals(1f, played.getVolume());
        assertEquals("\u00a7aPlaying: alarm_buzzer", toast(host));

        // These clicks and scrolls pick test15 from the sound list before testing again.
        host.click(300, 222);
        host.scroll(300, 250, -1);
        host.scroll(300, 250, -1);
        host.click(300, 237 + 4 * 14 + 5);
        host.click(386, 281);
        assertEquals("\u00a7aPlaying: test15", toast(host));
        settle(host, 1);
        // A source at the centre of block 0, 64, 0 shows that the custom sound went through
        // OpenAL.
        assertTrue(sourceAt(new BlockPos(0, 64, 0)) != 0);

        // After this click, testing warns about zero volume instead of playing.
        host.click(294, 170);
        host.click(386, 281);
        assertEquals("\u00a7eVolume is 0 \u2014 the alarm would be silent.", toast(host));
    }

    @Test
    void syncedFlashesFollowTheClipLengthAndTheSoundRestartsEachClip() throws Exception {
        Host host = fresh();
        // A 1.0 s clip lasts 20 ticks at the game's 20 ticks per second.
        ServerSoundManager.saveSound(host.server(), "clip16.wav", wav(8000, 1.0), null);
        BlockPos ctl = AlarmControlTest.place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 3, 0);
        BlockPos pos = AlarmControlTest.place(host, AlarmsModItems.RED_ALARM.get(), "hall", -3, 0);
        ControllerCore core = ControllerCore.of(host.level().getBlockEntity(ctl));
        AlarmsModule module = core.module(AlarmsLogic.MODULE);
        module.rename(core, "hall");
        module.selectedSound = "asterionalarms:custom/clip16";
        LogicNode sync = core.program().add(LogicApi.nodeType("asterionalarms:sync_flashes_to_sound"), 170, 60);
        // With number 2, the 20-tick clip holds two flash cycles of 10 ticks, each lit for 5.
        sync.number = 2;
        core.program().connect(4, 0, sync.id);
        core.markChanged();
        ServerPlayer bob = host.join("Bob");
        // Clearing drops the login messages so that only play packets from this run are counted.
        bob.received().clear();

        host.setSignal(ctl, Direction.NORTH, 15);
        StringBuilder lit = new StringBuilder();
        List<Integer> plays = new ArrayList<>();
        for (int t = 0; t < 40; t++) {
            host.tick();
            lit.append(host.level().getBlockState(pos).getValue(AlarmBlock.ACTIVE) ? 'L' : '.');
            // Records each tick on which a play packet arrived, and removes those packets so the
            // next tick is checked fresh.
            if (bob.received().removeIf(PlayCustomSoundPacket.class::isInstance)) plays.add(t);
        }
        // Forty ticks cover two clips. The lamp repeats 5 ticks lit and 5 dark, and the sound is
        // sent again at the start of each clip, on ticks 0 and 20.
        assertEquals("LLLLL.....LLLLL.....".repeat(2), lit.toString());
        assertEquals(List.of(0, 20), plays);
    }

    /** Loads the common config from the given TOML text, or from defaults when null, as the host does at load. */
    static void loadConfig(Host host, String toml) throws Exception {
        Path file = host.gameDir().resolve("config").resolve("asterionalarms-common.toml");
        if (toml == null) Files.deleteIfExists(file);
        else Files.writeString(file, toml);
        // Reloads the mod's first config spec from that path, replacing the values the mod reads.
        Host.mods().get(AlarmsMod.MODID).configs().get(0).getSpec().load(file);
    }
}
