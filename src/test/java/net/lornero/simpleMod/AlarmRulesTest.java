/*
 * Checks alarm and speaker block entities directly, with no control: flash timing, when sounds are
 * sent and stopped, clip-synced flashing, volume and range limits, the SoundRange and ColorUtils
 * helpers, and block shapes. Each world test sets blocks with setBlockAndUpdate, sets the
 * entities' public fields and ticks the host. It reads results as client lit states, packets
 * received by joined players and client sound instances, the last two through AlarmWorldTest's of
 * and newSounds.
 */
package net.lornero.simpleMod;

import static net.lornero.simpleMod.AlarmWorldTest.lit;
import static net.lornero.simpleMod.AlarmWorldTest.newSounds;
import static net.lornero.simpleMod.AlarmWorldTest.of;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.List;

import net.lornero.simpleMod.blocks.AlarmBlock;
import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.blocks.entity.SpeakerBlockEntity;
import net.lornero.simpleMod.init.AlarmsModBlocks;
import net.lornero.simpleMod.network.messages.PlayBuiltinSoundPacket;
import net.lornero.simpleMod.network.messages.PlayCustomSoundPacket;
import net.lornero.simpleMod.network.messages.StopCustomSoundPacket;
import net.lornero.simpleMod.utils.ColorUtils;
import net.lornero.simpleMod.utils.SoundFlashPattern;
import net.lornero.simpleMod.utils.SoundRange;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.fml.loading.Host;

import org.junit.jupiter.api.Test;

class AlarmRulesTest {
    /**
     * The block origin used for the shape queries.
     */
    static final BlockPos ORIGIN = new BlockPos(0, 0, 0);

    /** A red alarm (or speaker) set at pos as a placed block is, its entity returned. */
    static <T extends AlarmBlockEntity> T alarm(Host host, Block block, BlockPos pos) {
        // Sets the block's default state, so the facing is the default one. The unchecked cast
        // lets the caller ask for a SpeakerBlockEntity; a wrong type fails at the caller's
        // assignment.
        host.level().setBlockAndUpdate(pos, block.defaultBlockState());
        @SuppressWarnings("unchecked") T entity = (T) host.level().getBlockEntity(pos);
        return entity;
    }

    /** The lit state of each alarm over the next ticks, one '1' or '0' per tick. */
    static String[] litOver(Host host, int ticks, BlockPos... positions) {
        // One string per position; each tick runs before the sample, so character 0 is the state
        // after the first tick.
        StringBuilder[] out = new StringBuilder[positions.length];
        for (int i = 0; i < positions.length; i++) out[i] = new StringBuilder();
        for (int t = 0; t < ticks; t++) {
            host.tick();
            for (int i = 0; i < positions.length; i++) out[i].append(lit(host, positions[i]) ? '1' : '0');
        }
        String[] result = new String[positions.length];
        for (int i = 0; i < positions.length; i++) result[i] = out[i].toString();
        return result;
    }

    static long playsAt(ServerPlayer player, double x) {
        // Counts built-in and custom play packets sent to the player at that x; callers pass the
        // block's x plus 0.5, for example -3.5 for the block at x -4.
        return player.received().stream().filter(m -> m instanceof PlayBuiltinSoundPacket p && p.x() == x
                || m instanceof PlayCustomSoundPacket c && c.x() == x).count();
    }

    @Test
    void theFlashRhythmFollowsTheFlashSpeed() {
        Host host = Host.start();
        BlockPos solid = new BlockPos(-4, 64, 0), slow = new BlockPos(0, 64, 0), fast = new BlockPos(4, 64, 0);
        // Speeds 0, 1 and 5 on alarms four blocks apart.
        float[] speeds = {0, 1, 5};
        BlockPos[] positions = {solid, slow, fast};
        for (int i = 0; i < 3; i++) {
            AlarmBlockEntity alarm = alarm(host, AlarmsModBlocks.RED_ALARM.get(), positions[i]);
            alarm.flashSpeed = speeds[i];
            alarm.active = true;
        }

        String[] lit = litOver(host, 80, positions);

        // Speed 0 stays lit; speed 1 gives a 40-tick cycle of 20 lit and 20 dark, and speed 5 an
        // 8-tick cycle of 4 and 4.
        assertEquals("1".repeat(80), lit[0]);
        assertEquals(("1".repeat(20) + "0".repeat(20)).repeat(2), lit[1]);
        assertEquals("11110000".repeat(10), lit[2]);
    }

    @Test
    void aNonLoopingAlarmSoundsOnceAndALoopReplaysOnEachOffToOnEdge() {
        Host host = Host.start();
        ServerPlayer near = host.join("Near");
        AlarmBlockEntity once = alarm(host, AlarmsModBlocks.RED_ALARM.get(), new BlockPos(-4, 64, 0));
        AlarmBlockEntity looping = alarm(host, AlarmsModBlocks.RED_ALARM.get(), new BlockPos(4, 64, 0));
        AlarmBlockEntity solid = alarm(host, AlarmsModBlocks.RED_ALARM.get(), new BlockPos(0, 64, 4));
        once.loop = false;
        for (AlarmBlockEntity alarm : List.of(once, looping)) alarm.flashSpeed = 5;
        // Flash 0 never goes dark, so even with loop on it has no dark-to-lit edge and plays once.
        solid.flashSpeed = 0;
        for (AlarmBlockEntity alarm : List.of(once, looping, solid)) alarm.active = true;

        // 24 ticks are three 8-tick cycles of flash 5.
        host.tick(24);

        assertEquals(1, playsAt(near, -3.5));
        assertEquals(3, playsAt(near, 4.5), "at ticks 1, 9 and 17");
        assertEquals(1, playsAt(near, 0.5));

        // A new activation sounds again.
        once.active = false;
        // One inactive tick is enough for the next activation to count as new.
        host.tick();
        once.active = true;
        host.tick(8);
        assertEquals(2, playsAt(near, -3.5));
    }

    @Test
    void clipSyncFlashesFollowTheClipAndRestartTheSoundAtEachClipStart() {
        Host host = Host.start();
        ServerPlayer near = host.join("Near");
        AlarmBlockEntity looping = alarm(host, AlarmsModBlocks.RED_ALARM.get(), new BlockPos(-4, 64, 0));
        AlarmBlockEntity once = alarm(host, AlarmsModBlocks.RED_ALARM.get(), new BlockPos(4, 64, 0));
        once.loop = false;
        for (AlarmBlockEntity alarm : List.of(looping, once)) {
            // setSoundSync returns true for a new pattern. A 40-tick clip with 2 flashes gives
            // 20-tick flashes, 10 lit and 10 dark.
            assertTrue(alarm.setSoundSync(new SoundFlashPattern(40, 2)));
            alarm.active = true;
        }

        String[] lit = litOver(host, 80, looping.getBlockPos(), once.getBlockPos());

        String clip = "1".repeat(10) + "0".repeat(10) + "1".repeat(10) + "0".repeat(10);
        assertEquals(clip + clip, lit[0]);
        assertEquals(clip + clip, lit[1]);
        // The looping alarm restarts at ticks 1 and 41; the non-looping one flashes the same way
        // but plays once.
        assertEquals(2, playsAt(near, -3.5), "at each clip start");
        assertEquals(1, playsAt(near, 4.5));

        // An equal pattern keeps the phase; another one starts its clip over.
        host.tick(5);
        // The equal pattern returns false and keeps the phase, so ticks 5 to 9 of the clip are all
        // lit.
        assertFalse(looping.setSoundSync(new SoundFlashPattern(40, 2)));
        assertEquals("11111", litOver(host, 5, looping.getBlockPos())[0]);
        // A different pattern restarts the clip: 16 ticks with one flash of 8 lit and 8 dark, then
        // the next clip's first lit tick. Its two clip starts bring the plays to 5.
        assertTrue(looping.setSoundSync(new SoundFlashPattern(16, 1)));
        assertEquals("11111111" + "00000000" + "1", litOver(host, 17, looping.getBlockPos())[0]);
        assertEquals(5, playsAt(near, -3.5));

        // Patterns are bounded: at most one flash per 8 ticks, clips of 8..600 ticks.
        assertEquals(new SoundFlashPattern(40, 5), new SoundFlashPattern(40, 9));
        assertEquals(SoundFlashPattern.NONE, new SoundFlashPattern(7, 1));
        assertEquals(SoundFlashPattern.NONE, new SoundFlashPattern(601, 1));
        assertEquals(SoundFlashPattern.NONE, new SoundFlashPattern(40, 0));
        // forClip takes seconds and rounds ticks up: 1.01 × 20 = 20.2 gives 21, while 30.01 gives
        // 601, over 600, so NONE.
        assertEquals(new SoundFlashPattern(21, 2), SoundFlashPattern.forClip(1.01, 2));
        assertEquals(SoundFlashPattern.NONE, SoundFlashPattern.forClip(30.01, 2));
        assertEquals(SoundFlashPattern.NONE, SoundFlashPattern.forClip(Double.NaN, 2));
    }

    @Test
    void theStopGoesOnceOnTheFallingEdgeOfALoopingCustomSoundToPlayersWithinRangePlus32() {
        Host host = Host.start();
        // The host player is moved 500 blocks away so only the joined players count.
        host.move(host.player(), 500, 64, 0);
        ServerPlayer in = host.join("In"), edge = host.join("Edge"), out = host.join("Out");
        // Distances from the alarm centre (0.5, 64.5, 0.5): In 20, Edge 62, Out 62.5. With range
        // 30, stops reach range + 32 = 62.
        host.move(in, 0.5, 64.5, 20.5);
        host.move(edge, 0.5, 64.5, 62.5);
        host.move(out, 0.5, 64.5, 63);
        AlarmBlockEntity custom = alarm(host, AlarmsModBlocks.RED_ALARM.get(), new BlockPos(0, 64, 0));
        AlarmBlockEntity customOnce = alarm(host, AlarmsModBlocks.RED_ALARM.get(), new BlockPos(0, 64, 1));
        AlarmBlockEntity builtin = alarm(host, AlarmsModBlocks.RED_ALARM.get(), new BlockPos(0, 64, -1));
        custom.selectedSound = customOnce.selectedSound = "asterionalarms:custom/siren";
        customOnce.loop = false;
        for (AlarmBlockEntity alarm : List.of(custom, customOnce, builtin)) alarm.active = true;
        host.tick(5);
        // Only In, within 30, gets the play; Edge is past the range.
        assertEquals(new PlayCustomSoundPacket("siren", 0.5, 64.5, 0.5, 1f, 1f, false, 30f, false),
                of(in, PlayCustomSoundPacket.class).get(0));
        assertEquals(List.of(), of(edge, PlayCustomSoundPacket.class));

        // All three fall together, but only the looping custom sound sends a stop; the non-looping
        // custom alarm and the built-in one send none, hence one stop packet.
        for (AlarmBlockEntity alarm : List.of(custom, customOnce, builtin)) alarm.active = false;
        host.tick(5);

        StopCustomSoundPacket stop = new StopCustomSoundPacket(0.5, 64.5, 0.5);
        assertEquals(List.of(stop), of(in, StopCustomSoundPacket.class));
        assertEquals(List.of(stop), of(edge, StopCustomSoundPacket.class));
        assertEquals(List.of(), of(out, StopCustomSoundPacket.class));
    }

    @Test
    void aZeroVolumeSendsNothingButStillLights() {
        Host host = Host.start();
        ServerPlayer near = host.join("Near");
        // Sounds already playing are noted so newSounds returns only those started here.
        List<SoundInstance> before = host.client().getSoundManager().getPlaying();
        AlarmBlockEntity alarm = alarm(host, AlarmsModBlocks.RED_ALARM.get(), new BlockPos(-4, 64, 0));
        SpeakerBlockEntity speaker = alarm(host, AlarmsModBlocks.SPEAKER.get(), new BlockPos(4, 64, 0));
        for (AlarmBlockEntity entity : List.of(alarm, speaker)) {
            // Volume 0 on both entities, with flash 5 so that the alarm has dark-to-lit edges.
            entity.volume = 0;
            entity.flashSpeed = 5;
            entity.active = true;
        }

        host.tick(32);
        assertTrue(lit(host, speaker.getBlockPos()));
        // Turning the speaker off after it was lit must send no stop packet either.
        speaker.active = false;
        host.tick(1);

        assertTrue(lit(host, alarm.getBlockPos()));
        assertEquals(List.of(), near.received().stream().filter(m -> m instanceof PlayBuiltinSoundPacket
                || m instanceof StopCustomSoundPacket).toList());
        assertEquals(List.of(), newSounds(host, before));
    }

    @Test
    void aLoopingSpeakerPicksUpListenersEveryTenTicksAndForgetsThemPastRangePlus16() {
        Host host = Host.start();
        // The host player is 200 blocks away; Walker starts 40 from the speaker, past range 30.
        host.move(host.player(), 0.5, 64.5, 200);
        ServerPlayer walker = host.join("Walker");
        host.move(walker, 0.5, 64.5, 40.5);
        SpeakerBlockEntity speaker = alarm(host, AlarmsModBlocks.SPEAKER.get(), new BlockPos(0, 64, 0));
        SpeakerBlockEntity once = alarm(host, AlarmsModBlocks.SPEAKER.get(), new BlockPos(8, 64, 0));
        once.loop = false;
        speaker.active = once.active = true;
        host.tick();
        assertEquals(0, playsAt(walker, 0.5));

        host.move(walker, 0.5, 64.5, 25.5);
        // Once in range, the walker is picked up only at the next 10-tick check: nothing after 9
        // ticks, one play after the tenth.
        host.tick(9);
        assertEquals(0, playsAt(walker, 0.5));
        host.tick();
        assertEquals(1, playsAt(walker, 0.5));
        // 46 is range + 16, so the walker is still kept as a listener and coming back sends
        // nothing new.
        host.move(walker, 0.5, 64.5, 46.5);
        host.tick(10);
        host.move(walker, 0.5, 64.5, 25.5);
        host.tick(10);
        assertEquals(1, playsAt(walker, 0.5), "still a listener within range + 16");
        // 47 is just past 46, so the walker is forgotten and picked up again on coming back into
        // range.
        host.move(walker, 0.5, 64.5, 47);
        host.tick(10);
        host.move(walker, 0.5, 64.5, 25.5);
        host.tick(10);
        assertEquals(2, playsAt(walker, 0.5), "forgotten past range + 16, picked up again");
        assertEquals(0, playsAt(walker, 8.5), "a speaker without loop picks up nobody");

        speaker.active = false;
        host.tick();
        // The stop goes to the walker, a listener still in range.
        assertEquals(List.of(new StopCustomSoundPacket(0.5, 64.5, 0.5)), of(walker, StopCustomSoundPacket.class));

        // On the client a looping sound plays on at zero volume up to range + 32, then stops for good.
        List<SoundInstance> before = host.client().getSoundManager().getPlaying();
        // At 20 blocks the client starts the loop; at 62, range + 32, it plays at volume 0 but
        // stays active; at 62.5 it stops.
        host.move(host.player(), 0.5, 64.5, 20.5);
        speaker.active = true;
        host.tick();
        SoundInstance sound = newSounds(host, before).get(0);
        host.move(host.player(), 0.5, 64.5, 62.5);
        host.tick();
        assertEquals(0f, sound.getVolume());
        assertTrue(host.client().getSoundManager().isActive(sound));
        host.move(host.player(), 0.5, 64.5, 63);
        host.tick();
        assertFalse(host.client().getSoundManager().isActive(sound));
    }

    @Test
    void soundRangeClampsToEightThroughFiveHundredAndFadesLinearlyToTheEdge() {
        // Clamps to 8..500. fade is 1 − distance / range, so 15 of 30 gives 0.5; at or past the
        // range it gives 0, and range 0 gives 1 only at distance 0.
        assertEquals(8, SoundRange.clamp(3));
        assertEquals(30, SoundRange.clamp(30));
        assertEquals(500, SoundRange.clamp(1000));
        assertEquals(1f, SoundRange.fade(0, 0));
        assertEquals(0.5f, SoundRange.fade(15, 30));
        assertEquals(0f, SoundRange.fade(30, 30));
        assertEquals(0f, SoundRange.fade(40, 30));
        assertEquals(0f, SoundRange.fade(5, 0));

        // An alarm's out-of-range setting sounds at the clamped range.
        Host host = Host.start();
        ServerPlayer at8 = host.join("AtEight"), at9 = host.join("AtNine");
        // AtEight stands 8 from the alarm centre and AtNine stands 9.
        host.move(at8, 0.5, 64.5, 8.5);
        host.move(at9, 0.5, 64.5, 9.5);
        AlarmBlockEntity alarm = alarm(host, AlarmsModBlocks.RED_ALARM.get(), new BlockPos(0, 64, 0));
        // Range 3 clamps to 8, so the packet carries 8 and reaches AtEight but not AtNine.
        alarm.range = 3;
        alarm.active = true;
        host.tick();
        assertEquals(8f, ((PlayBuiltinSoundPacket) of(at8, PlayBuiltinSoundPacket.class).get(0)).range());
        assertEquals(List.of(), of(at9, PlayBuiltinSoundPacket.class));
    }

    @Test
    void colourUtilsNormaliseDecodeAndDarkenHexColours() {
        // Null, empty and a bare # give white.
        assertEquals("#FFFFFF", ColorUtils.normalizeHexColor(null));
        assertEquals("#FFFFFF", ColorUtils.normalizeHexColor(""));
        assertEquals("#FFFFFF", ColorUtils.normalizeHexColor("#"));
        // Three digits double each one (a0f → AA00FF); other short inputs are padded with 0 on the
        // right (F → F00000, 12ab → 12AB00), and long ones are cut to six digits.
        assertEquals("#AA00FF", ColorUtils.normalizeHexColor("a0f"));
        assertEquals("#FF8000", ColorUtils.normalizeHexColor("#ff8000"));
        assertEquals("#F00000", ColorUtils.normalizeHexColor("F"));
        assertEquals("#12AB00", ColorUtils.normalizeHexColor("12ab"));
        assertEquals("#123456", ColorUtils.normalizeHexColor("#12345678"));
        // 0f0 decodes as pure green; text that isn't hex gives white.
        assertEquals(new Color(0, 255, 0), ColorUtils.decodeHexColor("0f0"));
        assertEquals(Color.WHITE, ColorUtils.decodeHexColor("#ZZZZZZ"));
        // Darkening scales each channel and rounds, so 255 × 0.5 = 127.5 becomes 128. The factor
        // is held to 0..1: 2 leaves the colour unchanged and -1 gives black, as does a null
        // colour.
        assertEquals(new Color(128, 64, 0), ColorUtils.darkenColor(new Color(255, 128, 0), 0.5f));
        assertEquals(new Color(255, 128, 0), ColorUtils.darkenColor(new Color(255, 128, 0), 2f));
        assertEquals(Color.BLACK, ColorUtils.darkenColor(new Color(255, 128, 0), -1f));
        assertEquals(Color.BLACK, ColorUtils.darkenColor(null, 0.5f));
    }

    /** The alarm and speaker shapes for each facing: standing out of the face they were placed against. */
    @Test
    void shapesTurnToEachFacing() {
        // One pixel, 1/16 of a block.
        double p = 1 / 16.0;
        Block alarm = AlarmsModBlocks.RED_ALARM.get(), speaker = AlarmsModBlocks.SPEAKER.get();
        for (Direction facing : Direction.values()) {
            // The alarm spans 6 to 10 px across and stands 3.8 px out; the speaker spans 2 to 14
            // px and stands 2.5 px out through m_5940_ and 2 px through m_5939_.
            double[] lantern = span(facing, 6 * p, 10 * p, 3.8 * p);
            assertBounds(lantern, shape(alarm, facing, false), facing);
            assertBounds(span(facing, 2 * p, 14 * p, 2.5 * p), shape(speaker, facing, false), facing);
            assertBounds(span(facing, 2 * p, 14 * p, 2 * p), shape(speaker, facing, true), facing);
            BlockState state = alarm.defaultBlockState().setValue(AlarmBlock.FACING, facing);
            // For the alarm, in every facing, m_5939_ is empty and m_5909_ gives two boxes.
            assertTrue(alarm.m_5939_(state, null, ORIGIN, CollisionContext.empty()).isEmpty());
            assertEquals(2, alarm.m_5909_(state, null, ORIGIN, CollisionContext.empty()).toAabbs().size());
        }
    }

    /** Expected bounds {minX, minY, minZ, maxX, maxY, maxZ}: across from lo to hi, height h out of the opposite face. */
    static double[] span(Direction facing, double lo, double hi, double h) {
        double[] b = {lo, lo, lo, hi, hi, hi};
        // The facing's axis, x, y or z, gives index 0, 1 or 2 into the min half of b and that
        // index + 3 into the max half.
        int axis = facing.getStepX() != 0 ? 0 : facing.getStepY() != 0 ? 1 : 2;
        // A positive facing (EAST, UP, SOUTH) puts the shape against the block's low face, from 0
        // to h; a negative one puts it against the high face, from 1 − h to 1. For UP and the
        // alarm, y runs from 0 to 3.8/16.
        boolean fromLow = facing.getStepX() + facing.getStepY() + facing.getStepZ() > 0;
        b[axis] = fromLow ? 0 : 1 - h;
        b[axis + 3] = fromLow ? h : 1;
        return b;
    }

    static AABB shape(Block block, Direction facing, boolean collision) {
        BlockState state = block.defaultBlockState().setValue(AlarmBlock.FACING, facing);
        // collision selects m_5939_, otherwise m_5940_; bounds is the box around the whole shape.
        return (collision ? block.m_5939_(state, null, ORIGIN, CollisionContext.empty())
                : block.m_5940_(state, null, ORIGIN, CollisionContext.empty())).bounds();
    }

    static void assertBounds(double[] expected, AABB actual, Direction facing) {
        double[] got = {actual.minX, actual.minY, actual.minZ, actual.maxX, actual.maxY, actual.maxZ};
        // A 1e-6 tolerance, since the pixel fractions aren't exact in binary; the message names
        // the facing and the box that failed.
        for (int i = 0; i < 6; i++) assertEquals(expected[i], got[i], 1e-6, facing + " " + actual);
    }
}
