package net.lornero.simpleMod;

import static net.lornero.simpleMod.CustomSoundTest.fresh;
import static net.lornero.simpleMod.CustomSoundTest.mp3;
import static net.lornero.simpleMod.CustomSoundTest.settle;
import static net.lornero.simpleMod.CustomSoundTest.wav;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.handler.codec.DecoderException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.lornero.simpleMod.client.CustomSoundPack;
import net.lornero.simpleMod.network.messages.PurgeStaleSoundsPacket;
import net.lornero.simpleMod.network.messages.RequestCustomSoundsPacket;
import net.lornero.simpleMod.network.messages.SyncCustomSoundPacket;
import net.lornero.simpleMod.network.messages.UploadCustomSoundPacket;
import net.lornero.simpleMod.utils.AudioDurationEstimator;
import net.lornero.simpleMod.utils.CustomSoundUploads;
import net.lornero.simpleMod.utils.ServerSoundManager;
import net.lornero.simpleMod.utils.SoundFlashPattern;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.Host;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CustomSoundRulesTest {

    @AfterEach
    void cleanUp() throws Exception {
        CustomSoundTest.reset();
    }

    @Test
    void namesAreSanitizedIntoTheSoundsFolderAndValidated() {
        byte[] wav = wav(8000, 0.1);
        assertEquals("___etc_passwd.mp3", ServerSoundManager.sanitizeFileName("../etc/passwd"));
        assertEquals("alarm.wav", ServerSoundManager.sanitizeFileName("Alarm.mp3", wav));
        assertEquals("custom_sound.mp3", ServerSoundManager.sanitizeFileName(".MP3"));
        assertEquals("a".repeat(64) + ".wav", ServerSoundManager.sanitizeFileName("a".repeat(70) + ".wav"));
        assertEquals("a.mp3", ServerSoundManager.stripExtension("a.mp3.WAV"));

        assertTrue(ServerSoundManager.isValidCustomName("a.b"));
        for (String bad : new String[]{"a..b", ".x", "Siren", "", "a/b", "a".repeat(65)}) {
            assertFalse(ServerSoundManager.isValidCustomName(bad), bad);
        }
        assertTrue(ServerSoundManager.isValidSoundId("asterionalarms:custom/siren"));
        assertTrue(ServerSoundManager.isValidSoundId("minecraft:block.bell.use"));
        assertFalse(ServerSoundManager.isValidSoundId("asterionalarms:custom/../../evil"));
        assertFalse(ServerSoundManager.isValidSoundId("asterionalarms:Siren"));
        assertFalse(ServerSoundManager.isValidSoundId("a:" + "b".repeat(127)));
        assertTrue(ServerSoundManager.isValidSoundFileName("siren.wav"));
        for (String bad : new String[]{"Siren.wav", "siren.ogg", "owners.properties", "..mp3"}) {
            assertFalse(ServerSoundManager.isValidSoundFileName(bad), bad);
        }
    }

    @Test
    void theFormatIsTakenFromTheMagicBytes() {
        assertEquals(".wav", ServerSoundManager.detectExtensionFromMagic("RIFF....".getBytes()));
        assertEquals(".mp3", ServerSoundManager.detectExtensionFromMagic("ID3\u0004".getBytes()));
        assertEquals(".mp3", ServerSoundManager.detectExtensionFromMagic(new byte[]{(byte) 0xFF, (byte) 0xFB, 0, 0}));
        assertNull(ServerSoundManager.detectExtensionFromMagic(new byte[]{(byte) 0xFF, 0x1B, 0, 0}));
        assertNull(ServerSoundManager.detectExtensionFromMagic("ID3".getBytes()));
        assertNull(ServerSoundManager.detectExtensionFromMagic("OggS".getBytes()));
        assertNull(ServerSoundManager.detectExtensionFromMagic(null));
    }

    @Test
    void wavAndMp3DurationsAreEstimatedFromTheirHeaders() {
        assertEquals(1.5, AudioDurationEstimator.estimateSeconds(wav(8000, 1.5)), 1e-9);
        assertEquals(28 * 0.036, AudioDurationEstimator.estimateSeconds(mp3(28)), 1e-6);

        // data before fmt, and an odd-sized LIST chunk with its pad byte in front of both.
        ByteBuffer b = ByteBuffer.allocate(12 + 12 + 8 + 4000 + 24).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVE".getBytes())
                .put("LIST".getBytes()).putInt(3).put(new byte[4])
                .put("data".getBytes()).putInt(4000).put(new byte[4000])
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        assertEquals(0.25, AudioDurationEstimator.estimateSeconds(b.array()), 1e-9);

        byte[] wav = wav(8000, 1.0);
        assertEquals(-1.0, AudioDurationEstimator.estimateSeconds(Arrays.copyOf(wav, wav.length - 1)));
        byte[] notWave = wav.clone();
        notWave[8] = 'X';
        assertEquals(-1.0, AudioDurationEstimator.estimateSeconds(notWave));
        assertEquals(-1.0, AudioDurationEstimator.estimateSeconds("hello world".getBytes()));
    }

    private static String lastMessage(ServerPlayer player) {
        List<ServerPlayer.Shown> shown = player.shownMessages();
        return shown.isEmpty() ? "" : shown.get(shown.size() - 1).message().getString();
    }

    @Test
    void uploadsAreRefusedByPermissionCooldownQuotaOwnershipAndAChangedChunkCount() throws Exception {
        Host host = fresh();
        MinecraftServer server = host.server();
        ServerPlayer uma = host.join("Uma"), cody = host.join("Cody"), dana = host.join("Dana");
        byte[] data = wav(8000, 1.2), small = wav(8000, 0.2);
        List<UploadCustomSoundPacket> chunks = UploadCustomSoundPacket.split("bell.wav", data);
        for (UploadCustomSoundPacket c : chunks) CustomSoundUploads.receiveChunk(uma, c.fileName(), c.chunkIndex(), c.totalChunks(), c.chunkData());
        assertEquals(uma.getUUID(), ServerSoundManager.getOwner(server, "bell"));

        CustomSoundUploads.receiveChunk(uma, "again.wav", 0, 1, small);
        assertTrue(lastMessage(uma).contains("wait a few seconds between uploads"));
        CustomSoundUploads.receiveChunk(cody, "Bell.WAV", 0, 1, small);
        assertTrue(lastMessage(cody).contains("uploaded by someone else"));
        assertFalse(ServerSoundManager.soundExists(server, "again"));

        // A chunk count that changes mid-upload discards it: the later chunks start a new, incomplete one.
        CustomSoundUploads.receiveChunk(dana, "big.wav", 0, 3, chunks.get(0).chunkData());
        CustomSoundUploads.receiveChunk(dana, "big.wav", 1, 2, chunks.get(1).chunkData());
        CustomSoundUploads.receiveChunk(dana, "big.wav", 1, 3, chunks.get(1).chunkData());
        CustomSoundUploads.receiveChunk(dana, "big.wav", 2, 3, chunks.get(2).chunkData());
        assertFalse(ServerSoundManager.soundExists(server, "big"));
        CustomSoundUploads.receiveChunk(dana, "second.wav", 0, 2, chunks.get(0).chunkData());
        CustomSoundUploads.receiveChunk(dana, "third.wav", 0, 2, chunks.get(0).chunkData());
        assertTrue(lastMessage(dana).contains("finish your other uploads first"));

        try {
            CustomSoundTest.loadConfig(host, "[customSounds]\nmaxCustomSounds = 1\n");
            CustomSoundUploads.receiveChunk(cody, "new.wav", 0, 1, small);
            assertTrue(lastMessage(cody).contains("maximum of 1 custom sounds"));
            CustomSoundTest.loadConfig(host, "[customSounds]\nuploadPermissionLevel = 2\n");
            CustomSoundUploads.receiveChunk(cody, "new.wav", 0, 1, small);
            assertTrue(lastMessage(cody).contains("don't have permission"));
        } finally {
            CustomSoundTest.loadConfig(host, null);
        }
        // An operator may replace another player's sound, and takes it over.
        host.op(cody);
        CustomSoundUploads.receiveChunk(cody, "bell.wav", 0, 1, small);
        assertEquals(cody.getUUID(), ServerSoundManager.getOwner(server, "bell"));
    }

    private static FriendlyByteBuf chunk(String name, int index, int total, Boolean reload, int length) {
        FriendlyByteBuf buf = FriendlyByteBuf.empty();
        buf.writeUtf(name, 128);
        buf.writeVarInt(index);
        buf.writeVarInt(total);
        if (reload != null) buf.writeBoolean(reload);
        buf.writeVarInt(length);
        buf.writeBytes(new byte[Math.max(0, length)]);
        return buf;
    }

    @Test
    void packetDecodersRefuseChunksAndListsOutOfBounds() {
        int[][] bad = {{0, 0, 1}, {0, 641, 1}, {2, 2, 1}, {-1, 2, 1}, {0, 1, 8193}, {0, 1, -1}};
        for (int[] b : bad) {
            assertThrows(DecoderException.class, () -> UploadCustomSoundPacket.decode(chunk("a.wav", b[0], b[1], null, b[2])));
            assertThrows(DecoderException.class, () -> SyncCustomSoundPacket.decode(chunk("a.wav", b[0], b[1], true, b[2])));
        }
        assertEquals(8192, UploadCustomSoundPacket.decode(chunk("a.wav", 639, 640, null, 8192)).chunkData().length);
        assertEquals(8192, SyncCustomSoundPacket.decode(chunk("a.wav", 639, 640, true, 8192)).chunkData().length);

        for (Function<FriendlyByteBuf, ?> decoder : List.<Function<FriendlyByteBuf, ?>>of(PurgeStaleSoundsPacket::decode, RequestCustomSoundsPacket::decode)) {
            for (int count : new int[]{1025, -1}) {
                FriendlyByteBuf buf = FriendlyByteBuf.empty();
                buf.writeVarInt(count);
                assertThrows(DecoderException.class, () -> decoder.apply(buf));
            }
            FriendlyByteBuf empty = FriendlyByteBuf.empty();
            empty.writeVarInt(0);
            assertDoesNotThrow(() -> decoder.apply(empty));
        }
    }

    @Test
    void theClientAssemblesChunksInOrderAndPurgesSoundsTheServerDropped() throws Exception {
        Host host = fresh();
        Path dir = CustomSoundPack.getSoundsDir();
        byte[] data = wav(8000, 1.5);
        List<UploadCustomSoundPacket> c = UploadCustomSoundPacket.split("asm.wav", data);
        CustomSoundPack.receiveChunk("asm.wav", 2, 3, false, c.get(2).chunkData());
        CustomSoundPack.receiveChunk("asm.wav", 0, 3, false, c.get(0).chunkData());
        CustomSoundPack.receiveChunk("asm.wav", 0, 3, false, c.get(0).chunkData());
        assertFalse(Files.exists(dir.resolve("asm.wav")));
        CustomSoundPack.receiveChunk("asm.wav", 1, 3, false, c.get(1).chunkData());
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("asm.wav")));
        assertEquals(List.of("asm"), CustomSoundPack.getRegisteredSounds());

        CustomSoundPack.receiveChunk("drop.wav", 0, 3, false, c.get(0).chunkData());
        CustomSoundPack.receiveChunk("drop.wav", 1, 2, false, c.get(1).chunkData());
        CustomSoundPack.receiveChunk("drop.wav", 1, 3, false, c.get(1).chunkData());
        CustomSoundPack.receiveChunk("drop.wav", 2, 3, false, c.get(2).chunkData());
        assertFalse(Files.exists(dir.resolve("drop.wav")));
        CustomSoundPack.receiveChunk("../evil.wav", 0, 1, false, data);
        CustomSoundPack.receiveChunk("Loud.wav", 0, 1, false, data);
        CustomSoundPack.receiveChunk("text.wav", 0, 1, false, "hello world".getBytes());
        try (var files = Files.list(dir)) {
            assertEquals(List.of("asm.wav"), files.map(p -> p.getFileName().toString()).toList());
        }
        assertFalse(Files.exists(dir.resolve("../evil.wav")));

        Files.write(dir.resolve("old.mp3"), mp3(3));
        Files.write(dir.resolve("Keep.OGG"), mp3(3));
        CustomSoundPack.onServerManifest(List.of("asm.wav", "keep.wav"), List.of(ServerSoundManager.sha1(data), ""));
        settle(host, 1);
        assertFalse(Files.exists(dir.resolve("old.mp3")));
        assertEquals(List.of("Keep", "asm"), CustomSoundPack.getRegisteredSounds());
    }

    @Test
    void flashPatternsFitTheClipAndLightEvenSlices() {
        SoundFlashPattern p = SoundFlashPattern.forClip(1.01, 2);
        assertEquals(21, p.clipTicks());
        assertEquals(600, SoundFlashPattern.forClip(30.0, 1).clipTicks());
        for (double bad : new double[]{0, -1, 30.01, Double.NaN, Double.POSITIVE_INFINITY}) {
            assertEquals(SoundFlashPattern.NONE, SoundFlashPattern.forClip(bad, 2));
        }
        assertEquals(SoundFlashPattern.NONE, new SoundFlashPattern(7, 1));
        assertEquals(SoundFlashPattern.NONE, new SoundFlashPattern(40, 0));
        assertFalse(SoundFlashPattern.NONE.enabled());
        SoundFlashPattern capped = new SoundFlashPattern(40, 10);
        assertEquals(5, capped.flashes());

        StringBuilder lit = new StringBuilder();
        SoundFlashPattern two = new SoundFlashPattern(40, 2);
        for (int t = 0; t < 40; t++) lit.append(two.isLit(t) ? 'L' : '.');
        assertEquals(("L".repeat(10) + ".".repeat(10)).repeat(2), lit.toString());
    }
}
