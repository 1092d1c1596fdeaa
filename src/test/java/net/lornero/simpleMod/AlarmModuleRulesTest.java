/*
 * Checks the rules inside the alarm control's module and what follows from them in a world. The
 * first test drives AlarmsModule alone: setSetup clamps and defaults each value, effective
 * combines the setup with the run's ov* overrides, and resetToSetup drops the overrides. The other
 * tests reuse AlarmControlTest's helpers to place controls and alarms. They then check server-side
 * packet edits, renaming and the name registry, two controls sharing a name, owner linking through
 * teams, loading a flat older save, and the page's dropdown and sliders.
 */
package net.lornero.simpleMod;

import static net.lornero.simpleMod.AlarmControlTest.alarm;
import static net.lornero.simpleMod.AlarmControlTest.core;
import static net.lornero.simpleMod.AlarmControlTest.drawn;
import static net.lornero.simpleMod.AlarmControlTest.module;
import static net.lornero.simpleMod.AlarmControlTest.open;
import static net.lornero.simpleMod.AlarmControlTest.place;
import static net.lornero.simpleMod.AlarmControlTest.power;
import static net.lornero.simpleMod.AlarmControlTest.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.asterion.logic.client.LogicControllerScreen;
import com.asterion.logic.controller.ControllerCore;
import com.asterion.logic.controller.ControllerProps;

import java.util.List;
import java.util.Set;

import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.init.AlarmsModItems;
import net.lornero.simpleMod.logic.AlarmsLogic;
import net.lornero.simpleMod.logic.AlarmsModule;
import net.lornero.simpleMod.network.messages.UpdateAlarmControlPacket;
import net.lornero.simpleMod.utils.AlarmControllerRegistry;
import net.minecraft.client.gui.GuiGraphics.DrawnRect;
import net.minecraft.client.gui.GuiGraphics.DrawnString;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.loading.Host;

import org.junit.jupiter.api.Test;

/** The rules the alarm control's jobs rest on. */
class AlarmModuleRulesTest {
    /**
     * The module's default sound, which unknown and null sounds fall back to.
     */
    private static final String BUZZER = AlarmsModule.DEFAULT_SOUND;
    /**
     * A second built-in sound, used where a test must tell two setups apart.
     */
    private static final String WARHEAD = "asterionalarms:warhead_alarm";

    @Test
    void theSetupIsClampedAndTheRunsOverridesWinUntilReset() {
        AlarmsModule m = new AlarmsModule();
        // Arguments: flash, sound, volume, sound physics, range, loop. NaN flash becomes 1, the id
        // is trimmed, volume 7 clamps to 1 and range 3 clamps to 8.
        m.setSetup(Float.NaN, " asterionalarms:scp_alarm1 ", 7f, true, 3, false);
        assertEquals(List.of(1f, "asterionalarms:scp_alarm1", 1f, true, 8, false),
                List.of(m.flashSpeed, m.selectedSound, m.volume, m.soundPhysics, m.range, m.loop));
        // Flash 9 clamps to 5, text that isn't a sound id falls back to the buzzer, NaN volume
        // becomes 1 and range 900 clamps to 500.
        m.setSetup(9f, "not a sound!", Float.NaN, false, 900, true);
        assertEquals(List.of(5f, BUZZER, 1f, 500), List.of(m.flashSpeed, m.selectedSound, m.volume, m.range));
        // Negative values clamp to 0, and a null sound also gives the buzzer.
        m.setSetup(-2f, null, -0.5f, false, 30, true);
        assertEquals(List.of(0f, BUZZER, 0f), List.of(m.flashSpeed, m.selectedSound, m.volume));

        // Fields written directly, past setSetup, are clamped again by effective: volume 3 becomes
        // 1 and range 2 becomes 8.
        m.volume = 3f;
        m.range = 2;
        AlarmsModule.Effective e = m.effective();
        assertEquals(List.of(BUZZER, 1f, 8, true, 0f), List.of(e.sound, e.volume, e.range, e.loop, e.flash));

        // Overrides win field by field. ovLoop is an int where 0 means off, and range, which has
        // no override yet, still comes from the setup.
        m.ovSound = WARHEAD;
        // An override volume passes through as it is: 1.5 comes out as 1.5.
        m.ovVolume = 1.5f;
        m.ovLoop = 0;
        m.ovFlash = 0f;
        e = m.effective();
        assertEquals(List.of(WARHEAD, 1.5f, 8, false, 0f), List.of(e.sound, e.volume, e.range, e.loop, e.flash));
        // A zero override still counts, so volume 0 wins over the setup's 1, and ovRange 600
        // passes through as 600.
        m.ovRange = 600;
        m.ovVolume = 0f;
        m.ovFlash = 4f;
        e = m.effective();
        assertEquals(List.of(0f, 600, 4f), List.of(e.volume, e.range, e.flash));

        // resetToSetup drops every override, so effective matches the setup again.
        m.resetToSetup();
        e = m.effective();
        assertEquals(List.of(BUZZER, 1f, 8, true, 0f), List.of(e.sound, e.volume, e.range, e.loop, e.flash));
    }

    @Test
    void setupEditsAreClampedOnTheServerAndNeedTheControllersMenuOpen() {
        Host host = start();
        BlockPos control = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 0);
        open(host, control);
        // The controller's menu is open on the server, so the packet is taken: the name is trimmed
        // and each value is clamped as setSetup does.
        AlarmsMod.sendToServer(new UpdateAlarmControlPacket(control, " hall ", Float.NaN, "Bad Sound!", 3f, false, 2, true));
        host.tick();
        AlarmsModule m = module(host, control);
        assertEquals(List.of("hall", 1f, BUZZER, 1f, 8),
                List.of(m.alarmName, m.flashSpeed, m.selectedSound, m.volume, m.range));

        // With no dropdown open, key 256 closes the screen; after the tick the menu is closed, so
        // the next packet changes nothing.
        host.key(256);
        host.tick();
        AlarmsMod.sendToServer(new UpdateAlarmControlPacket(control, "yard", 2f, BUZZER, 1f, false, 30, true));
        host.tick();
        assertEquals("hall", m.alarmName);
        assertEquals(1f, m.flashSpeed);
    }

    @Test
    void renamingAPoweredControlMovesItsRegistryBucketAndItsAlarms() {
        Host host = start();
        BlockPos control = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 0);
        BlockPos a = place(host, AlarmsModItems.RED_ALARM.get(), "a", -3, 0);
        BlockPos b = place(host, AlarmsModItems.BLUE_ALARM.get(), "b", -3, 3);
        ControllerCore core = core(host, control);
        AlarmsModule m = core.module(AlarmsLogic.MODULE);
        m.rename(core, "a");
        power(host, control, Direction.NORTH, 15);
        assertTrue(alarm(host, a).active);

        // The name is trimmed. The control leaves the a bucket for b, its a alarm switches off and
        // its b alarm switches on while the control stays powered.
        m.rename(core, " b ");
        assertFalse(alarm(host, a).active);
        assertTrue(alarm(host, b).active);
        assertEquals(Set.of(), AlarmControllerRegistry.getControllers(host.level(), "a"));
        assertEquals(Set.of(control), AlarmControllerRegistry.getControllers(host.level(), "b"));

        // An empty name removes the control from the b bucket and switches that alarm off.
        m.rename(core, "");
        assertFalse(alarm(host, b).active);
        assertEquals(Set.of(), AlarmControllerRegistry.getControllers(host.level(), "b"));
    }

    @Test
    void anUnpoweredControlHandsItsAlarmsToAnotherPoweredControlOfTheSameName() {
        Host host = start();
        BlockPos x = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 0);
        BlockPos y = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 3);
        BlockPos alarmPos = place(host, AlarmsModItems.RED_ALARM.get(), "hall", -3, 0);
        AlarmsModule mx = module(host, x);
        AlarmsModule my = module(host, y);
        // Only y gets the warhead at volume 0.3, so the alarm's sound shows whose setup it
        // follows.
        my.setSetup(1f, WARHEAD, 0.3f, false, 30, true);
        mx.rename(core(host, x), "hall");
        my.rename(core(host, y), "hall");
        // With both powered, the alarm carries y's setup, the one powered last.
        power(host, x, Direction.NORTH, 15);
        power(host, y, Direction.NORTH, 15);
        AlarmBlockEntity alarm = alarm(host, alarmPos);
        assertEquals(WARHEAD, alarm.selectedSound);

        // x goes off through its OFF side, but y is still powered under the same name, so the
        // alarm stays on with y's setup.
        power(host, x, Direction.NORTH, 0);
        power(host, x, Direction.SOUTH, 15);
        assertFalse(host.level().getBlockState(x).getValue(ControllerProps.POWERED));
        assertTrue(alarm.active);
        assertEquals(WARHEAD, alarm.selectedSound);
        // updateAlarms from the unpowered x leaves the alarm alone: it keeps the warhead and flash
        // 1.
        mx.setSetup(5f, "asterionalarms:scp_alarm1", 1f, false, 30, true);
        mx.updateAlarms(core(host, x));
        assertEquals(List.of(WARHEAD, 1f), List.of(alarm.selectedSound, alarm.flashSpeed));

        // Powered again, x takes the alarm back with its new setup.
        power(host, x, Direction.SOUTH, 0);
        power(host, x, Direction.NORTH, 15);
        assertEquals("asterionalarms:scp_alarm1", alarm.selectedSound);
        // Breaking x hands the alarm back to y, which restores volume 0.3.
        host.breakBlock(host.player(), x);
        host.tick();
        assertTrue(alarm.active);
        assertEquals(List.of(WARHEAD, 0.3f), List.of(alarm.selectedSound, alarm.volume));

        power(host, y, Direction.NORTH, 0);
        power(host, y, Direction.SOUTH, 15);
        assertFalse(alarm.active);
    }

    @Test
    void aControlDrivesOnlyAlarmsWhoseOwnerIsLinkedToItsOwner() {
        Host host = start();
        // Bob is a second player; the second hall alarm is placed in his hand, so he owns it.
        ServerPlayer bob = host.join("Bob");
        BlockPos control = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 0);
        BlockPos mine = place(host, AlarmsModItems.RED_ALARM.get(), "hall", -3, 0);
        BlockPos bobs = place(host, bob, AlarmsModItems.BLUE_ALARM.get(), "hall", -3, 3);
        module(host, control).rename(core(host, control), "hall");

        power(host, control, Direction.NORTH, 15);
        assertTrue(alarm(host, mine).active);
        // Bob isn't linked to the host player, so his alarm stays off.
        assertFalse(alarm(host, bobs).active);

        // The control goes off through its OFF side and then both sides go low, so the next ON
        // starts a fresh run.
        power(host, control, Direction.NORTH, 0);
        power(host, control, Direction.SOUTH, 15);
        power(host, control, Direction.SOUTH, 0);
        // Putting both players on team crew links them, and the fresh run reaches Bob's alarm too.
        host.joinTeam(host.player(), "crew");
        host.joinTeam(bob, "crew");
        power(host, control, Direction.NORTH, 15);
        assertTrue(alarm(host, bobs).active);
    }

    @Test
    void aControlFromAnOlderSaveKeepsItsSetupAndFollowsClassicPower() {
        Host host = start();
        BlockPos control = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 0);
        BlockPos alarmPos = place(host, AlarmsModItems.RED_ALARM.get(), "hall", -3, 0);
        CompoundTag old = new CompoundTag();
        // The id is copied from a current save so loadStatic builds the control's block entity;
        // every other key uses the older flat layout.
        old.putString("id", host.level().getBlockEntity(control).saveWithFullMetadata(host.level().registryAccess()).getString("id"));
        old.putString("alarmNameToControl", "hall");
        old.putString("selectedSound", "asterionalarms:scp_alarm5");
        // Range 900 is over the limit and loads as 500. Loop and flash are absent and load as true
        // and 1.
        old.putInt("range", 900);
        old.putFloat("volume", 0.6f);
        CompoundTag logic = new CompoundTag();
        // ovFlash inside logic loads as an override, so the effective flash is 4 while the setup
        // keeps 1.
        logic.putFloat("ovFlash", 4f);
        old.put("logic", logic);
        // The loaded entity replaces the placed one at the same position.
        host.level().addBlockEntity(BlockEntity.loadStatic(control, host.level().getBlockState(control), old,
                host.level().registryAccess()));

        ControllerCore core = core(host, control);
        AlarmsModule m = core.module(AlarmsLogic.MODULE);
        assertEquals(List.of("hall", "asterionalarms:scp_alarm5", 500, 0.6f, true, 1f, 4f),
                List.of(m.alarmName, m.selectedSound, m.range, m.volume, m.loop, m.flashSpeed, m.effective().flash));
        // Loading alone registers the control under hall, with no rename call.
        assertEquals(Set.of(control), AlarmControllerRegistry.getControllers(host.level(), "hall"));
        // With an unwired program, a signal on EAST turns the alarms on with the loaded setup and
        // override, and dropping that signal turns them off.
        assertFalse(core.program().wired());

        power(host, control, Direction.EAST, 15);
        AlarmBlockEntity alarm = alarm(host, alarmPos);
        assertTrue(alarm.active);
        assertEquals(List.of("asterionalarms:scp_alarm5", 500, 4f), List.of(alarm.selectedSound, alarm.range, alarm.flashSpeed));
        assertTrue(host.level().getBlockState(control).getValue(ControllerProps.POWERED));
        power(host, control, Direction.EAST, 0);
        assertFalse(alarm.active);
    }

    @Test
    void theSoundDropdownScrollsAndTakesClicksOverWhatItCovers() throws InterruptedException {
        Host host = start();
        // Settling waits out the sound-list threads so the dropdown is filled.
        AlarmControlTest.settle(host);
        BlockPos control = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 0);
        LogicControllerScreen screen = open(host, control);
        // Scrolling over the closed dropdown doesn't move its list: once opened, the list starts
        // at alarm 01t.
        host.scroll(300, 225, -1);
        host.click(300, 225);
        // List rows are drawn at x 293 from y 240, 14 px apart, five at a time.
        List<DrawnString> rows = host.render(0, 0).strings().stream().filter(d -> d.y() >= 240 && d.x() == 293).toList();
        assertEquals(List.of("[Mod] alarm 01t", "[Mod] alarm buzzer", "[Mod] scp alarm1", "[Mod] scp alarm4",
                "[Mod] scp alarm5"), rows.stream().map(DrawnString::text).toList());
        // The filled box from y 251 to 265 is row 1, the buzzer, which is the current selection.
        assertTrue(host.render(0, 0).fills().contains(new DrawnRect(291, 251, 469, 265, 400f, 0xFF5A5A5A)));

        // Scrolling down 1 and then 3 stops at the last offset: six built-ins in five rows allow
        // offset 1, which puts warhead alarm, index 5, in row 4.
        host.scroll(300, 300, -1);
        host.scroll(300, 300, -3);
        assertEquals("[Mod] warhead alarm", host.render(0, 0).strings().stream()
                .filter(d -> d.y() == 240 + 4 * 14).findFirst().orElseThrow().text());
        // Scrolling back up one returns to offset 0, so row 3 picks scp_alarm4.
        host.scroll(300, 300, 1);
        host.click(300, 237 + 3 * 14 + 5);
        host.tick();
        assertEquals("asterionalarms:scp_alarm4", module(host, control).selectedSound);
        // The click went to the list and not to anything beneath it: no thread whose name ends in
        // FileDialog was started.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().endsWith("FileDialog")));

        // Reopened, the list's top row is alarm buzzer, one below the first entry.
        host.click(300, 225);
        assertEquals("[Mod] alarm buzzer", host.render(0, 0).strings().stream()
                .filter(d -> d.y() == 240).findFirst().orElseThrow().text());
        // A click outside the open list closes the list and still acts: (300, 195) switches loop
        // off.
        host.click(300, 195);
        host.tick();
        assertFalse(module(host, control).loop);
        assertFalse(drawn(host).contains("[Mod] alarm 01t"));

        // With the list open, the first key 256 closes only the list; the second closes the
        // screen.
        host.click(300, 225);
        host.key(256);
        assertSame(screen, host.client().screen);
        assertFalse(drawn(host).contains("[Mod] alarm 01t"));
        host.key(256);
        assertNull(host.client().screen);
    }

    @Test
    void theSlidersSetVolumeInTenthsAndRangeFrom8To500() {
        Host host = start();
        BlockPos control = place(host, AlarmsModItems.ALARM_CONTROL.get(), null, 2, 0);
        open(host, control);
        // The volume track runs 80 px from x 294, so 58 px is 0.725, snapped to tenths as 0.7. The
        // range track's left end, x 386, gives the minimum 8.
        host.click(294 + 58, 170);
        host.click(386, 170);
        host.tick();
        AlarmsModule m = module(host, control);
        assertEquals(List.of(0.7f, 8), List.of(m.volume, m.range));
        assertTrue(drawn(host).containsAll(List.of("Volume: 70%", "8 blocks")));

        // Dragging the volume knob 80 px, to x 374, reaches the end of the track, 1.0.
        host.press(294, 170);
        host.drag(374, 170, 80, 0);
        host.release(374, 170);
        // Range is linear from 8 at x 386 to 500 at x 466. After a click past the end, x 426 is
        // halfway and gives 8 + 246 = 254.
        host.click(470, 170);
        host.click(426, 170);
        host.tick();
        assertEquals(List.of(1f, 254), List.of(m.volume, m.range));

        // Closing and reopening shows the values the server kept.
        host.key(256);
        host.tick();
        open(host, control);
        assertTrue(drawn(host).containsAll(List.of("Volume: 100%", "254 blocks")));
    }
}
