/*
 * Drives the naming flow end to end through a Host: the client types into the alarm's or the alarm
 * item's name screen and closes it with a key, and the tests check the name the server stores on
 * the block entity, in AlarmRegistry and on the held stack. They also check the server's guards: a
 * name is taken only while the matching menu is open and still valid, names are trimmed and cut to
 * 32 characters, and a save is refused once the held stack has been swapped. The last test checks
 * how names affect right-click stacking of alarm items. Each test builds its own Host and places
 * its alarms with placeAlarm.
 */
package net.lornero.simpleMod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.client.AlarmItemConfigScreen;
import net.lornero.simpleMod.client.LanternConfigurationScreen;
import net.lornero.simpleMod.init.AlarmsModItems;
import net.lornero.simpleMod.items.AlarmBlockItem;
import net.lornero.simpleMod.network.messages.SaveAlarmItemNamePacket;
import net.lornero.simpleMod.network.messages.UpdateLanternBlockEntityPacket;
import net.lornero.simpleMod.utils.AlarmRegistry;
import net.lornero.simpleMod.world.menus.AlarmItemConfigMenu;
import net.lornero.simpleMod.world.menus.LanternConfigurationMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.fml.loading.Host;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class NamingTest {
    /**
     * Both positions lie at y 64 with z 2; the stillValid check later moves the player to z 12.5,
     * about ten blocks from ALARM.
     */
    private static final BlockPos ALARM = new BlockPos(0, 64, 2);
    private static final BlockPos OTHER = new BlockPos(2, 64, 2);
    /**
     * Key codes as host.key takes them; ENTER closes the lantern screen, and ESCAPE as well as
     * ENTER close the item screen and save its name.
     */
    private static final int ESCAPE = 256, ENTER = 257, BACKSPACE = 259;

    /** The client's player places a red alarm on the floor below pos and empties its hand. */
    private static AlarmBlockEntity placeAlarm(Host host, BlockPos pos) {
        ServerPlayer player = host.player();
        host.hold(player, InteractionHand.MAIN_HAND, new ItemStack(AlarmsModItems.RED_ALARM.get()));
        // Clicks the top face of the block below pos so the alarm lands at pos; the hand is then
        // emptied so later right-clicks on the alarm are made with nothing held.
        host.rightClickBlock(player, pos.below(), Direction.UP);
        host.tick();
        host.hold(player, InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Gives null when nothing was placed at pos, since casting null succeeds; a different
        // block entity there would throw ClassCastException.
        return (AlarmBlockEntity) host.level().getBlockEntity(pos);
    }

    /**
     * Builds a fresh stack with the name written by AlarmBlockItem.setAlarmName; the tests also
     * pass an empty name, which the stacking test compares against stacks that were never named.
     */
    private static ItemStack named(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        AlarmBlockItem.setAlarmName(stack, name);
        return stack;
    }

    /** Sneak + right-click with the alarm item in hand, then the server opens the item menu. */
    private static void openItemScreen(Host host) {
        // Sneaking is left on afterwards, so any later click in the same test is also a sneaking
        // click.
        host.sneak(host.player(), true);
        host.rightClickAir(host.player());
        host.tick();
    }

    private static void sendToServer(Object message) {
        // Sends straight to the server over the mod's channel, skipping any screen, so a test can
        // send packets the UI itself would not.
        AlarmsMod.PACKET_HANDLER.send(message, PacketDistributor.SERVER.noArg());
    }

    @Test
    void rightClickingAnAlarmOpensItsNameScreenAndEachEditRenamesItOnTheServer() {
        Host host = Host.start();
        AlarmBlockEntity alarm = placeAlarm(host, ALARM);

        // Right-clicking the placed alarm with an empty hand opens the lantern menu on the server
        // and its screen on the client.
        host.rightClickBlock(host.player(), ALARM, Direction.NORTH);
        host.tick();
        assertInstanceOf(LanternConfigurationMenu.class, host.player().containerMenu);
        assertInstanceOf(LanternConfigurationScreen.class, host.client().screen);

        // Each edit reaches the server on its own: after Gate and one backspace the server holds
        // Gat, and the registry moves the alarm to the new name rather than keeping it under both.
        host.type("Gate");
        host.key(BACKSPACE);
        host.tick();
        assertEquals("Gat", alarm.alarmName);
        assertEquals(Set.of(ALARM), AlarmRegistry.getAlarmsByName(host.level(), "Gat"));
        assertTrue(AlarmRegistry.getAlarmsByName(host.level(), "Gate").isEmpty());

        // Key 69, which the message calls E, must stay with the text field and leave the screen
        // open.
        host.key(69);
        assertInstanceOf(LanternConfigurationScreen.class, host.client().screen, "E is swallowed while typing");
        // ENTER closes both sides, the client screen and the server's container menu.
        host.key(ENTER);
        host.tick();
        assertNull(host.client().screen);
        assertNull(host.player().containerMenu);
    }

    @Test
    void sneakRightClickWithAnAlarmItemOpensItsNameScreenAndClosingStoresTheName() {
        Host host = Host.start();
        ServerPlayer player = host.player();
        // The named blue alarm is held in the off hand while sneaking, so clicking the floor must
        // open the item screen instead of placing the block.
        host.hold(player, InteractionHand.OFF_HAND, named(AlarmsModItems.BLUE_ALARM.get(), "Old"));
        host.sneak(player, true);

        host.rightClickBlock(player, ALARM.below(), Direction.UP);
        host.tick();
        assertNull(host.level().getBlockEntity(ALARM), "the cancelled click places nothing");
        assertInstanceOf(AlarmItemConfigMenu.class, player.containerMenu);
        assertInstanceOf(AlarmItemConfigScreen.class, host.client().screen);
        // The rendered screen shows the stored name Old, so the field starts filled; the three
        // backspaces below clear its three letters before Gate is typed.
        assertTrue(host.render(0, 0).strings().stream().anyMatch(s -> s.text().equals("Old")));

        host.key(BACKSPACE);
        host.key(BACKSPACE);
        host.key(BACKSPACE);
        host.type("Gate");
        host.key(ESCAPE);
        // Two ticks give time for the save on the server and for the client's copy of the off-hand
        // stack, both of which are checked below.
        host.tick(2);
        assertNull(player.containerMenu);
        assertNull(host.client().screen);
        assertEquals("Gate", AlarmBlockItem.getAlarmName(player.getOffhandItem()));
        assertEquals("Gate", AlarmBlockItem.getAlarmName(host.client().player.getOffhandItem()));

        List<Component> tooltip = new ArrayList<>();
        // The item's m_7373_ fills the list with the name line and then the usage hint, and the
        // exact English strings are compared.
        player.getOffhandItem().getItem().m_7373_(player.getOffhandItem(), host.level(), tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of("Alarm Name: Gate", "Press Shift + Right click to open Config menu"),
                tooltip.stream().map(Component::getString).toList());
    }

    @Test
    void theServerTakesANameOnlyThroughTheOpenValidMenuForThatAlarm() {
        Host host = Host.start();
        ServerPlayer player = host.player();
        AlarmBlockEntity alarm = placeAlarm(host, ALARM);
        AlarmBlockEntity other = placeAlarm(host, OTHER);
        host.rightClickBlock(player, ALARM, Direction.NORTH);
        host.tick();

        // A packet for another alarm than the open menu's.
        sendToServer(new UpdateLanternBlockEntityPacket(OTHER, Optional.empty(), Optional.empty(), Optional.empty(),
                Optional.of("Other"), Optional.empty()));
        host.tick();
        // The menu is open for ALARM, so OTHER keeps its empty name and no registry entry appears
        // under Other.
        assertEquals("", other.alarmName);
        assertTrue(AlarmRegistry.getAlarmsByName(host.level(), "Other").isEmpty());

        // stillValid: more than 8 blocks away from the alarm, then back.
        host.move(player, 0.5, 64, 12.5);
        // At (0.5, 64, 12.5) the player is about ten blocks along z from ALARM at z 2, so the x is
        // refused; back at z 0.5 the y is taken, and the name becomes xy because the client field
        // still holds the refused x and the whole text is sent.
        host.type("x");
        host.tick();
        assertEquals("", alarm.alarmName);
        host.move(player, 0.5, 64, 0.5);
        host.type("y");
        host.tick();
        assertEquals("xy", alarm.alarmName);

        // After the menu closed, neither an alarm name nor an item name is taken.
        host.key(ENTER);
        host.tick();
        // A red alarm in hand gives SaveAlarmItemNamePacket a stack it could name; it stays
        // unnamed because no item menu is open anymore.
        host.hold(player, InteractionHand.MAIN_HAND, new ItemStack(AlarmsModItems.RED_ALARM.get()));
        sendToServer(new UpdateLanternBlockEntityPacket(ALARM, Optional.empty(), Optional.empty(), Optional.empty(),
                Optional.of("Late"), Optional.empty()));
        sendToServer(new SaveAlarmItemNamePacket("Late"));
        host.tick();
        assertEquals("xy", alarm.alarmName);
        assertEquals("", AlarmBlockItem.getAlarmName(player.getMainHandItem()));
    }

    @Test
    void namesAreTrimmedOnTheServerAndCutTo32Characters() {
        Host host = Host.start();
        ServerPlayer player = host.player();
        AlarmBlockEntity alarm = placeAlarm(host, ALARM);
        host.rightClickBlock(player, ALARM, Direction.NORTH);
        host.tick();
        // The spaces are sent but trimmed by the server, so both the stored name and the registry
        // key are Gate.
        host.type(" Gate ");
        host.tick();
        assertEquals("Gate", alarm.alarmName);
        assertEquals(Set.of(ALARM), AlarmRegistry.getAlarmsByName(host.level(), "Gate"));
        // Six backspaces clear the six characters of " Gate " still in the field, leaving room for
        // exactly the forty x's typed next.
        for (int i = 0; i < 6; i++) host.key(BACKSPACE);
        host.type("x".repeat(40));
        host.key(ENTER);
        host.tick();
        // Forty characters were typed and 32 are stored.
        assertEquals("x".repeat(32), alarm.alarmName);

        // An item name: trimmed when saved; a longer stored name is shown and saved cut to 32.
        host.hold(player, InteractionHand.MAIN_HAND, new ItemStack(AlarmsModItems.RED_ALARM.get()));
        openItemScreen(host);
        // A fresh stack's field starts empty, so "  Gate  " is all it holds and the saved name is
        // trimmed to Gate.
        host.type("  Gate  ");
        host.key(ENTER);
        host.tick();
        assertEquals("Gate", AlarmBlockItem.getAlarmName(player.getMainHandItem()));

        // The stored name of 40 characters is saved again as 32 on ESCAPE though nothing was
        // typed, so the cut applies to a name that was only shown.
        host.hold(player, InteractionHand.MAIN_HAND, named(AlarmsModItems.RED_ALARM.get(), "y".repeat(40)));
        openItemScreen(host);
        host.key(ESCAPE);
        host.tick();
        assertEquals("y".repeat(32), AlarmBlockItem.getAlarmName(player.getMainHandItem()));
    }

    @Test
    void anItemNameIsRefusedWhenTheHeldStackWasSwapped() {
        Host host = Host.start();
        ServerPlayer player = host.player();
        Item blue = AlarmsModItems.BLUE_ALARM.get();

        // Swapped in the same hand: the menu no longer matches what the player holds.
        host.hold(player, InteractionHand.OFF_HAND, named(blue, "A"));
        openItemScreen(host);
        // The replacement is the same item, so the refusal of Z cannot rest on the item type
        // alone; B stays.
        host.hold(player, InteractionHand.OFF_HAND, named(blue, "B"));
        host.type("Z");
        host.key(ESCAPE);
        host.tick();
        assertEquals("B", AlarmBlockItem.getAlarmName(player.getOffhandItem()));

        // Another alarm item taken into the main hand, which the save would name first.
        host.hold(player, InteractionHand.OFF_HAND, named(blue, "A"));
        openItemScreen(host);
        // The menu was opened for the off-hand stack; after a red alarm lands in the main hand the
        // save of Z must name neither stack.
        host.hold(player, InteractionHand.MAIN_HAND, new ItemStack(AlarmsModItems.RED_ALARM.get()));
        host.type("Z");
        host.key(ESCAPE);
        host.tick();
        assertEquals("", AlarmBlockItem.getAlarmName(player.getMainHandItem()));
        assertEquals("A", AlarmBlockItem.getAlarmName(player.getOffhandItem()));
    }

    @Test
    void rightClickStackingKeepsAlarmItemsWithDifferentNamesApart() {
        Host host = Host.start();
        ServerPlayer player = host.player();
        Item red = AlarmsModItems.RED_ALARM.get();
        // A slot over inventory index 9 at position 0, 0, only used to hand m_142207_ the stack
        // each case puts at index 9.
        Slot slot = new Slot(player.getInventory(), 9, 0, 0);
        // Each case gives the carried and slot names, the click action and whether m_142207_ must
        // return true; both stacks are red alarms.
        record Case(String carried, String inSlot, ClickAction action, boolean refused) {}
        for (Case c : List.of(
                new Case("", "", ClickAction.SECONDARY, false),
                new Case("A", "A", ClickAction.SECONDARY, false),
                new Case("", "A", ClickAction.SECONDARY, true),
                new Case("A", "", ClickAction.SECONDARY, true),
                new Case("A", "B", ClickAction.SECONDARY, true),
                new Case("A", "B", ClickAction.PRIMARY, false))) {
            player.getInventory().setItem(9, named(red, c.inSlot()));
            // Worked: carried A on slot B returns true with SECONDARY but false with PRIMARY, and
            // equal names, two empty ones included, return false.
            assertEquals(c.refused(), red.m_142207_(named(red, c.carried()), slot, c.action(), player), c.toString());
        }
        // Reading or clearing the name of unnamed stacks leaves them stacking with a fresh one.
        ItemStack carried = named(red, ""), fresh = new ItemStack(red);
        player.getInventory().setItem(9, fresh.copy());
        red.m_142207_(carried, slot, ClickAction.SECONDARY, player);
        assertTrue(ItemStack.m_150942_(carried, fresh) && ItemStack.m_150942_(player.getInventory().getItem(9), fresh));
        player.getInventory().setItem(9, new ItemStack(AlarmsModItems.ALARM_CONTROL.get()));
        // With an alarm control in the slot, a named red alarm carried over it gives false, so a
        // name is not judged against a different item.
        assertFalse(red.m_142207_(named(red, "A"), slot, ClickAction.SECONDARY, player));
    }
}
