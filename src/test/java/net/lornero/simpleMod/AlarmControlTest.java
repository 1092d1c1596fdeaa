/*
 * Drives the alarm control through a running host the way a player would. Static helpers place
 * blocks by right-clicking the floor, open the controller screen, set redstone on chosen sides,
 * and read back server block entities, client block states, client sounds and drawn strings. Each
 * test first places a control and named alarms and links them by renaming the control's Alarms
 * module. It then acts through clicks, keys, signals or program nodes and checks both the module
 * and each AlarmBlockEntity. AlarmModuleRulesTest imports these helpers, so their signatures are
 * shared.
 */
package net.lornero.simpleMod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.asterion.logic.api.LogicApi;
import com.asterion.logic.api.LogicNodeType;
import com.asterion.logic.block.LogicControllerBlockEntity;
import com.asterion.logic.client.LogicControllerScreen;
import com.asterion.logic.controller.ControllerCore;
import com.asterion.logic.controller.ControllerProps;
import com.asterion.logic.graph.LogicGraph;
import com.asterion.logic.graph.LogicNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.lornero.simpleMod.blocks.AlarmBlock;
import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.client.AlarmsSetupPage;
import net.lornero.simpleMod.client.RangedSoundInstance;
import net.lornero.simpleMod.init.AlarmsModItems;
import net.lornero.simpleMod.items.AlarmBlockItem;
import net.lornero.simpleMod.logic.AlarmsLogic;
import net.lornero.simpleMod.logic.AlarmsModule;
import net.lornero.simpleMod.utils.AlarmControllerRegistry;
import net.lornero.simpleMod.utils.ServerSoundManager;
import net.minecraft.client.gui.GuiGraphics.DrawnString;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.loading.Host;

import org.junit.jupiter.api.Test;

/** The alarm control as a player meets it: its page, its power, its program and its sound picker. */
class AlarmControlTest {
    /** The player places the item on the stone floor at (x, 63, z); the block stands at (x, 64, z). */
    static BlockPos place(Host host, ServerPlayer player, Item item, String alarmName, int x, int z) {
        ItemStack stack = new ItemStack(item);
        // A null alarmName leaves the stack unnamed, as the control is placed; alarms get the name
        // a control must take to drive them.
        if (alarmName != null) AlarmBlockItem.setAlarmName(stack, alarmName);
        host.hold(player, InteractionHand.MAIN_HAND, stack);
        // Clicking the top face of the floor block at y 63 puts the new block one above, which is
        // why the returned position is at y 64.
        host.rightClickBlock(player, new BlockPos(x, 63, z), Direction.UP);
        // The tick lets the placement go through before the hand is emptied; the empty hand keeps
        // later right-clicks, such as the one in open, from using the item.
        host.tick();
        host.hold(player, InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return new BlockPos(x, 64, z);
    }

    static BlockPos place(Host host, Item item, String alarmName, int x, int z) {
        // Places as the host's own player, who then owns the block; AlarmModuleRulesTest passes
        // another player to test ownership.
        return place(host, host.player(), item, alarmName, x, z);
    }

    /** A fresh world with nothing left playing on the client from an earlier test. */
    static Host start() {
        Host host = Host.start();
        host.client().getSoundManager().stopAll();
        return host;
    }

    static ControllerCore core(Host host, BlockPos pos) {
        // The position must hold a control; module then takes the alarms module from this core,
        // which holds the name, the setup and the run's overrides.
        return ControllerCore.of(host.level().getBlockEntity(pos));
    }

    static AlarmsModule module(Host host, BlockPos pos) {
        return core(host, pos).module(AlarmsLogic.MODULE);
    }

    static AlarmBlockEntity alarm(Host host, BlockPos pos) {
        // A plain cast, so pos must hold an alarm or speaker entity on the server level; the
        // speaker tests read their active field through this too.
        return (AlarmBlockEntity) host.level().getBlockEntity(pos);
    }

    static boolean litOnClient(Host host, BlockPos pos) {
        // Reads ACTIVE from the client's copy of the level, so it shows the lit state only after
        // the server's change has reached the client.
        return host.client().level.getBlockState(pos).getValue(AlarmBlock.ACTIVE);
    }

    static void power(Host host, BlockPos control, Direction side, int power) {
        // The tick lets the control react; tests that need two sides to change before one reaction
        // call setSignal directly and use power only for the last change.
        host.setSignal(control, side, power);
        host.tick();
    }

    /** The one sound playing on the client at the block's centre. */
    static SoundInstance soundAt(Host host, BlockPos pos) {
        // Matches x and z against the block coordinate plus 0.5 and ignores y; the assertion fails
        // the test when no sound, or more than one (for example an older instance still running),
        // is at that spot.
        List<SoundInstance> at = host.client().getSoundManager().getPlaying().stream()
                .filter(s -> s.getX() == pos.getX() + 0.5 && s.getZ() == pos.getZ() + 0.5).toList();
        assertEquals(1, at.size());
        return at.get(0);
    }

    static List<String> drawn(Host host) {
        // Renders one frame and keeps only each string's text, in draw order; the tests check
        // membership, not order.
        return host.render(0, 0).strings().stream().map(DrawnString::text).toList();
    }

    /** The owner right-clicks the control; the controller screen opens on its Alarms page. */
    static LogicControllerScreen open(Host host, BlockPos control) {
        // The click is made with an empty hand, since place clears it, and the tick lets the
        // screen open before the cast.
        host.rightClickBlock(host.player(), control, Direction.UP);
        host.tick();
        return (LogicControllerScreen) host.client().screen;
    }

    /** Waits for the client's sound-list worker threads, ticking between. */
    static void settle(Host host) throws InterruptedException {
        // Five rounds: each joins every live thread whose name starts with AsterionAlarms- for up
        // to 5 s, then ticks, so a thread started by one round's tick is waited on in the next.
        for (int i = 0; i < 5; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("AsterionAlarms-")) t.join(5000);
            }
            host.tick();
        }
    }

    /** A mono 16-bit PCM WAV of silence. */
    static byte[] wav(double seconds) {
        // 8000 samples a second, two bytes each for mono 16-bit. For 2 seconds that is 16000
        // samples, 32000 data bytes and a 32044-byte buffer with the 44-byte header.
        int samples = (int) (8000 * seconds);
        // Little-endian because WAV header fields are; the sample bytes are never written, so the
        // zero-filled buffer is the silence.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: RIFF size (36 plus data), fmt chunk size 16, PCM format 1, one
        // channel, 8000 Hz, byte rate 16000 (8000 × 2), block align 2, 16 bits, then the data
        // chunk and its byte count.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        return b.array();
    }

    @Test
    void theOwnerSetsUpTheControlOnItsAlarmsPage() {
        Host host = start();
        // The control has no name and the alarm is named hall, so the alarm only answers once the
        // control takes that name on its page.
        BlockPos control = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 0);
        BlockPos alarmPos = place(host, AlarmsModItems.RED_ALARM.get(), "hall", -3, 0);
        LogicControllerScreen screen = open(host, control);
        assertInstanceOf(AlarmsSetupPage.class, screen.page());

        // The click at (300, 105) and the typing give the control the name hall, checked below in
        // the registry.
        host.click(300, 105);
        host.type("hall");
        // The click at (400, 140), three presses of key 259 and the typed text must end with a
        // flash speed of 2.5, as the assertions require.
        host.click(400, 140);
        for (int i = 0; i < 3; i++) host.key(259);
        host.type("x92.5");
        // Row y 170 holds two sliders: x 334 is 40 px along the 80 px volume track from x 294,
        // giving 0.5, and x 466 is the right end of the range track, giving 500.
        host.click(334, 170);
        host.click(466, 170);
        // The click at (300, 195) switches loop off; the one at (300, 225) opens the sound
        // dropdown.
        host.click(300, 195);
        host.click(300, 225);
        // With the dropdown open, key 256 closes only the list and the same screen stays up.
        host.key(256);
        assertSame(screen, host.client().screen);
        host.click(300, 225);
        // Rows are 14 px apart from y 237 and +5 lands inside row 2, the third built-in sound,
        // scp_alarm1. The tick carries the edits to the server.
        host.click(300, 237 + 2 * 14 + 5);
        host.tick();

        // The alarm already carries every value although the control is unpowered.
        AlarmsModule m = module(host, control);
        assertEquals("hall", m.alarmName);
        assertEquals(Set.of(control), AlarmControllerRegistry.getControllers(host.level(), "hall"));
        AlarmBlockEntity alarm = alarm(host, alarmPos);
        // Each row is {expected, module value, alarm value}; assertEquals on boxed objects also
        // compares types, so 500 must be an Integer and 2.5f a Float.
        for (Object[] pair : new Object[][]{{2.5f, m.flashSpeed, alarm.flashSpeed}, {0.5f, m.volume, alarm.volume},
                {500, m.range, alarm.range}, {false, m.loop, alarm.loop},
                {"asterionalarms:scp_alarm1", m.selectedSound, alarm.selectedSound}}) {
            assertEquals(pair[0], pair[1]);
            assertEquals(pair[0], pair[2]);
        }
        // Display names come from the sound id: scp_alarm1 shows as Scp Alarm1 on the page and as
        // [Mod] scp alarm1 in the closed dropdown.
        assertTrue(drawn(host).containsAll(List.of("○ ALARMS OFF", "Scp Alarm1", "hall", "2.5", "Volume: 50%",
                "500 blocks", "Loop: OFF — plays once", "[Mod] scp alarm1", "Upload Sound", "▶ Test Sound")));

        // (400, 285) is Test Sound. No alarm is active, so the only playing instance is the test
        // sound, played at the page's volume 0.5.
        host.click(400, 285);
        host.tick();
        SoundInstance test = host.client().getSoundManager().getPlaying().get(0);
        assertEquals("asterionalarms:scp_alarm1", test.getLocation().toString());
        assertEquals(0.5f, test.getVolume());
        assertTrue(drawn(host).contains("§aPlaying: scp_alarm1"));
    }

    @Test
    void redstoneOnTheOnSideTurnsTheNetworkOnAndTheOffSideOffUnlessAnotherSideIsOn() {
        Host host = start();
        BlockPos control = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 0);
        BlockPos alarmPos = place(host, AlarmsModItems.RED_ALARM.get(), "hall", -3, 0);
        BlockPos speakerPos = place(host, AlarmsModItems.SPEAKER.get(), "hall", -3, 3);
        // A blue alarm named yard must stay out of the hall network.
        BlockPos otherPos = place(host, AlarmsModItems.BLUE_ALARM.get(), "yard", -3, -3);
        // Renaming through the module both names the control and registers it under hall, with no
        // page involved.
        module(host, control).rename(core(host, control), "hall");

        // NORTH acts as the ON side and SOUTH as the OFF side here.
        power(host, control, Direction.NORTH, 15);
        assertTrue(alarm(host, alarmPos).active);
        assertTrue(alarm(host, speakerPos).active);
        assertFalse(alarm(host, otherPos).active);
        assertTrue(host.level().getBlockState(control).getValue(ControllerProps.POWERED));

        // OFF is skipped while ON still has a signal; when both fall the run resets but the alarms stay on.
        power(host, control, Direction.SOUTH, 15);
        assertTrue(alarm(host, alarmPos).active);
        // Both sides are dropped without a tick; power then raises OFF alone, which now turns the
        // network off and clears POWERED.
        host.setSignal(control, Direction.NORTH, 0);
        host.setSignal(control, Direction.SOUTH, 0);
        power(host, control, Direction.SOUTH, 15);
        assertFalse(alarm(host, alarmPos).active);
        assertFalse(alarm(host, speakerPos).active);
        assertFalse(host.level().getBlockState(control).getValue(ControllerProps.POWERED));

        // Clearing SOUTH first leaves NORTH as the only signal; once the network is back on,
        // breaking the powered control must switch its alarms off.
        host.setSignal(control, Direction.SOUTH, 0);
        power(host, control, Direction.NORTH, 15);
        assertTrue(alarm(host, alarmPos).active);
        host.breakBlock(host.player(), control);
        host.tick();
        assertFalse(alarm(host, alarmPos).active);
        assertFalse(alarm(host, speakerPos).active);
    }

    @Test
    void aPoweredControlMakesItsAlarmFlashAndSoundForThePlayerUntilItIsTurnedOff() {
        Host host = start();
        BlockPos control = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 0);
        BlockPos alarmPos = place(host, AlarmsModItems.RED_ALARM.get(), "hall", -9, 0);
        AlarmsModule m = module(host, control);
        // Argument order, as AlarmModuleRulesTest shows: flash 5, sound, volume 0.8, sound physics
        // off, range 20, loop on.
        m.setSetup(5, "asterionalarms:scp_alarm1", 0.8f, false, 20, true);
        m.rename(core(host, control), "hall");

        // The alarm is at x -9, so its centre is at -8.5, eleven blocks from the control.
        host.setSignal(control, Direction.NORTH, 15);
        List<Boolean> lit = new ArrayList<>();
        // Flash speed 5 gives an 8-tick cycle, four ticks lit and four dark, sampled on the client
        // after each tick; the second eight ticks must repeat the first eight.
        for (int i = 0; i < 16; i++) {
            host.tick();
            lit.add(litOnClient(host, alarmPos));
        }
        assertEquals(List.of(true, true, true, true, false, false, false, false), lit.subList(0, 8));
        assertEquals(lit.subList(0, 8), lit.subList(8, 16));
        // With loop on, the alarm replays on each dark-to-lit edge, at ticks 1 and 9 of the 16, so
        // two instances are playing.
        List<SoundInstance> playing = host.client().getSoundManager().getPlaying();
        assertEquals(2, playing.size());
        RangedSoundInstance sound = (RangedSoundInstance) playing.get(0);
        assertEquals("asterionalarms:scp_alarm1", sound.getLocation().toString());
        assertEquals(-8.5, sound.getX());
        // The client fades by distance over range. The expected value puts the player 9 blocks off
        // in x and 0.5 in z from the centre: √81.25 ≈ 9.01, and 0.8 × (1 − 9.01/20) ≈ 0.44.
        assertEquals(0.8f * (1 - Math.sqrt(9 * 9 + 0.25) / 20), sound.getVolume(), 1e-4);

        // Raising OFF with ON dropped turns the alarm off; 16 ticks cover two full cycles in which
        // no edge may start a sound.
        host.setSignal(control, Direction.NORTH, 0);
        host.setSignal(control, Direction.SOUTH, 15);
        host.tick(16);
        // Unlit, and no further sound started.
        assertFalse(litOnClient(host, alarmPos));
        assertEquals(2, host.client().getSoundManager().getPlaying().size());
    }

    @Test
    void aPoweredControlStartsItsSpeakersLoopOnceAndStopsItWhenTurnedOff() {
        Host host = start();
        BlockPos control = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 0);
        BlockPos speakerPos = place(host, AlarmsModItems.SPEAKER.get(), "hall", -3, 0);
        module(host, control).rename(core(host, control), "hall");

        // A speaker with no setup plays the buzzer on loop; the 30 ticks give the activation time
        // to reach the client.
        host.setSignal(control, Direction.NORTH, 15);
        host.tick(30);
        assertTrue(litOnClient(host, speakerPos));
        List<SoundInstance> playing = host.client().getSoundManager().getPlaying();
        // One instance: the loop is started once and keeps playing over the 30 ticks.
        assertEquals(1, playing.size());
        SoundInstance sound = playing.get(0);
        assertEquals("asterionalarms:alarm_buzzer", sound.getLocation().toString());
        assertTrue(sound.isLooping());

        host.setSignal(control, Direction.NORTH, 0);
        host.setSignal(control, Direction.SOUTH, 15);
        // Two ticks are enough for the client to unlight the speaker and stop the very instance
        // found above.
        host.tick(2);
        assertFalse(litOnClient(host, speakerPos));
        assertFalse(host.client().getSoundManager().isActive(sound));
    }

    @Test
    void everyNodeTheModRegistersRunsInTheProgramAndTheAlarmsFollow() {
        Host host = start();
        // A 2-second silent clip saved as beep.wav becomes the custom sound
        // asterionalarms:custom/beep that the WEST chain plays.
        ServerSoundManager.saveSound(host.server(), "beep.wav", wav(2), null);
        BlockPos control = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 0);
        BlockPos alarmPos = place(host, AlarmsModItems.RED_ALARM.get(), "hall", -3, 0);
        BlockPos speakerPos = place(host, AlarmsModItems.SPEAKER.get(), "hall", -3, 3);
        ControllerCore core = core(host, control);
        AlarmsModule m = core.module(AlarmsLogic.MODULE);
        m.rename(core, "hall");
        LogicGraph g = core.program();
        // The sync node type is looked up by id through LogicApi rather than through an
        // AlarmsLogic constant.
        LogicNodeType sync = LogicApi.nodeType("asterionalarms:sync_flashes_to_sound");
        List<LogicNode> n = new ArrayList<>();
        // Node types for n0..n6: play, volume, range, flash, play, loop, sync. All are placed at
        // (170, 100).
        for (LogicNodeType type : List.of(AlarmsLogic.PLAY_SOUND, AlarmsLogic.SET_VOLUME, AlarmsLogic.SET_RANGE,
                AlarmsLogic.SET_FLASH, AlarmsLogic.PLAY_SOUND, AlarmsLogic.SET_LOOP, sync)) {
            n.add(g.add(type, 170, 100));
        }
        // The default program already holds nodes before these seven. From list index 4, two
        // existing ones summarize as with current sound and if no other side on, followed by each
        // new node's default summary, such as 60 blocks for range and 1 per clip for sync.
        assertEquals(List.of("with current sound", "if no other side on", "Alarm Buzzer \u00b7 loop", "100%",
                "60 blocks", "1.0", "Alarm Buzzer \u00b7 loop", "loop on", "1 per clip"), g.nodes().subList(4, 13)
                .stream().map(node -> node.type.summarize(node)).toList());
        n.get(0).text = "asterionalarms:scp_alarm1";
        n.get(1).number = 50;
        // 100.4 shows that the range is kept as a whole number: the alarm ends up with 100.
        n.get(2).number = 100.4f;
        n.get(3).number = 3;
        n.get(4).text = "asterionalarms:custom/beep";
        n.get(5).flag = false;
        n.get(6).number = 4;
        // EAST: Play scp_alarm1, volume 50, range 100, flash 3. WEST: Play the custom beep, loop off, 4 flashes per clip.
        for (int i : new int[]{0, 1, 2, 4, 5}) g.connect(n.get(i).id, 0, n.get(i + 1).id);
        // Existing nodes 2 and 3 start the EAST and WEST chains; markChanged follows the edits so
        // the control takes up the new graph.
        g.connect(2, 0, n.get(0).id);
        g.connect(3, 0, n.get(4).id);
        core.markChanged();

        // ON first, then EAST runs its chain: volume 50 becomes 0.5, range 100 and flash 3, while
        // loop stays on.
        power(host, control, Direction.NORTH, 15);
        power(host, control, Direction.EAST, 15);
        host.tick();
        AlarmBlockEntity alarm = alarm(host, alarmPos);
        assertEquals(List.of(true, "asterionalarms:scp_alarm1", 0.5f, 100, true, 3f), List.of(alarm.active,
                alarm.selectedSound, alarm.volume, alarm.range, alarm.loop, alarm.flashSpeed));
        // Playing the same sound again restarts it from the start.
        SoundInstance first = soundAt(host, speakerPos);
        assertEquals("asterionalarms:scp_alarm1", first.getLocation().toString());
        // Dropping and raising EAST runs the play node again with the same sound.
        power(host, control, Direction.EAST, 0);
        power(host, control, Direction.EAST, 15);
        host.tick();
        assertFalse(host.client().getSoundManager().isActive(first));
        assertEquals("asterionalarms:scp_alarm1", soundAt(host, speakerPos).getLocation().toString());

        // WEST plays the beep, turns loop off and syncs flashes to the clip at 4 per clip.
        power(host, control, Direction.WEST, 15);
        assertEquals(List.of("asterionalarms:custom/beep", false, true),
                List.of(alarm.selectedSound, alarm.loop, alarm.hasSoundSync()));
        List<AlarmsModule.StatusLine> lines = new ArrayList<>();
        // describe fills the status lines: the ON status, then the current sound's display name,
        // Beep, made from custom/beep.
        m.describe(lines);
        assertEquals(List.of("\u25cf ALARMS ON", "Beep"), lines.stream().map(AlarmsModule.StatusLine::text).toList());
        // Running EAST again plays a new sound, which drops the clip sync that WEST set.
        power(host, control, Direction.EAST, 0);
        power(host, control, Direction.EAST, 15);
        assertFalse(alarm.hasSoundSync());

        // With all sides low the run ends. The alarms stay active but fall back to the setup's
        // defaults: the buzzer, volume 1, range 30, loop on and flash 1.
        for (Direction side : List.of(Direction.NORTH, Direction.EAST, Direction.WEST)) power(host, control, side, 0);
        assertEquals(List.of(true, AlarmsModule.DEFAULT_SOUND, 1f, 30, true, 1f), List.of(alarm.active,
                alarm.selectedSound, alarm.volume, alarm.range, alarm.loop, alarm.flashSpeed));

        // An older save names the nodes by the upper-case aliases.
        CompoundTag saved = host.level().getBlockEntity(control).saveWithFullMetadata(host.level().registryAccess());
        CompoundTag program = saved.getCompound("program");
        // Strips the 15-character asterionalarms: prefix and upper-cases the rest, so
        // asterionalarms:play_sound becomes PLAY_SOUND; the sync node keeps its id.
        for (String key : program.getAllKeys()) {
            String type = program.getCompound(key).getString("type");
            if (!type.equals(sync.id) && type.startsWith("asterionalarms:")) {
                program.getCompound(key).putString("type", type.substring(15).toUpperCase(Locale.ROOT));
            }
        }
        assertEquals("PLAY_SOUND", program.getCompound(String.valueOf(n.get(0).id)).getString("type"));
        // Loading must map every alias back to the same node type, in the same order.
        BlockEntity loaded = BlockEntity.loadStatic(control, host.level().getBlockState(control), saved,
                host.level().registryAccess());
        assertEquals(g.nodes().stream().map(node -> node.type).toList(),
                ((LogicControllerBlockEntity) loaded).core().program().nodes().stream().map(node -> node.type).toList());
    }

    @Test
    void aPlaySoundNodesSoundIsPickedInTheProgramTab() throws InterruptedException {
        Host host = start();
        // Settling before and after the reload waits out the sound-list threads, so the picker
        // lists the uploaded siren.
        settle(host);
        ServerSoundManager.saveSound(host.server(), "siren.wav", wav(1), null);
        // The sound is saved, then the world is saved and reloaded, so siren is listed after the
        // built-ins.
        host.saveAndReload();
        settle(host);
        host.client().getSoundManager().stopAll();
        BlockPos control = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 0);
        ControllerCore core = core(host, control);
        // The node is added on the server before the screen opens, so the program tab shows it.
        LogicNode play = core.program().add(AlarmsLogic.PLAY_SOUND, 170, 100);
        core.markChanged();
        LogicControllerScreen screen = open(host, control);
        // (350, 27) switches to the program tab; node rows are 12 px apart from y 39, so the
        // second click selects the node by its id.
        host.click(350, 27);
        host.click(240, 39 + 12 * play.id + 5);

        // Option strings are drawn at x 407 below y 50: the built-ins first in name order, then
        // custom sounds marked with a star.
        List<DrawnString> options = host.render(0, 0).strings().stream().filter(d -> d.x() == 407 && d.y() > 50).toList();
        assertEquals(List.of("Alarm 01t", "Alarm Buzzer", "Scp Alarm1", "Scp Alarm4", "Scp Alarm5", "Warhead Alarm",
                "\u2605 Siren"), options.stream().map(DrawnString::text).toList());
        // Built-in and custom options are drawn in different colours.
        assertEquals(0xFFB8E0B8, options.get(0).color());
        assertEquals(0xFF8FB4FF, options.get(6).color());
        assertTrue(drawn(host).containsAll(List.of("Sound:", "Upload", "\u25b6 Test")));

        // Options are 12 px apart from y 51: row 6 is the siren and row 3 is scp_alarm4. Each tick
        // carries the pick into play.text.
        host.click(420, 51 + 12 * 6 + 5);
        host.tick();
        assertEquals("asterionalarms:custom/siren", play.text);
        host.click(420, 51 + 12 * 3 + 5);
        host.tick();
        assertEquals("asterionalarms:scp_alarm4", play.text);
        // (480, 255) is the node's test control; it plays the node's sound and keeps the screen
        // open.
        host.click(480, 255);
        host.tick();
        assertSame(screen, host.client().screen);
        assertEquals("asterionalarms:scp_alarm4",
                host.client().getSoundManager().getPlaying().get(0).getLocation().toString());
        assertTrue(drawn(host).contains("\u00a7aPlaying: scp_alarm4"));
    }
}
