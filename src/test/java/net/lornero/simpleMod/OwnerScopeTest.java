/*
 * Checks OwnerScope's two rules through a Host with two joined players, Bob and Eve: mayConfigure,
 * which decides who may open an owned alarm or control, and linked, which decides whether a
 * controller drives an alarm. The first test goes through the blocks themselves; the other two
 * call OwnerScope directly across owners, teams, operator levels, a logged-out owner and an
 * unknown one. The game rule asterionAlarmsOwnerOnly starts on in each new world, and setting it
 * to false lifts both restrictions.
 */
package net.lornero.simpleMod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.asterion.logic.controller.ControllerCore;
import com.asterion.logic.controller.LogicControllerMenu;

import java.util.UUID;

import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.init.AlarmsModItems;
import net.lornero.simpleMod.logic.AlarmsLogic;
import net.lornero.simpleMod.utils.OwnerScope;
import net.lornero.simpleMod.world.menus.LanternConfigurationMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.Host;

import org.junit.jupiter.api.Test;

class OwnerScopeTest {
    private static Player.Shown lastShown(ServerPlayer player) {
        // Reads the newest message shown to the player; with none shown yet it throws, since it
        // indexes size minus one.
        return player.shownMessages().get(player.shownMessages().size() - 1);
    }

    @Test
    void onlyTheOwnersSideMayConfigureAndControllersDriveOnlyLinkedAlarms() {
        Host host = Host.start();
        ServerPlayer bob = host.join("Bob");
        ServerPlayer eve = host.join("Eve");
        // Both alarms are placed with the name net, so only their owners tell them apart when the
        // control acts on net.
        BlockPos bobs = AlarmControlTest.place(host, bob, AlarmsModItems.RED_ALARM.get(), "net", 2, 0);
        BlockPos eves = AlarmControlTest.place(host, eve, AlarmsModItems.BLUE_ALARM.get(), "net", 4, 0);
        BlockPos control = AlarmControlTest.place(host, bob, AlarmsModItems.ALARM_CONTROL.get(), null, 0, 3);

        // The rule is on in a new world: Eve is refused Bob's alarm and his control on the action bar.
        host.rightClickBlock(eve, bobs, Direction.UP);
        host.tick();
        assertNull(eve.containerMenu);
        // The refusal names the owner, Bob.
        assertEquals(new Player.Shown(Component.literal("§cOnly Bob (or their team) can change this."), true), lastShown(eve));
        host.move(eve, 0.5, 64, 2.5);
        host.rightClickBlock(eve, control, Direction.UP);
        host.tick();
        assertNull(eve.containerMenu);
        // The second refusal is only counted: two messages in all, and no menu opened.
        assertEquals(2, eve.shownMessages().size());

        // Bob's controller turns on only his alarm of that name.
        ControllerCore core = ControllerCore.of(host.level().getBlockEntity(control));
        // With its alarm module renamed to net and its north side powered, Bob's control turns on
        // only Bob's alarm.
        core.module(AlarmsLogic.MODULE).rename(core, "net");
        host.setSignal(control, Direction.NORTH, 15);
        host.tick();
        assertTrue(((AlarmBlockEntity) host.level().getBlockEntity(bobs)).active);
        assertFalse(((AlarmBlockEntity) host.level().getBlockEntity(eves)).active);

        // With the rule off anyone may.
        host.setGameRule("asterionAlarmsOwnerOnly", "false");
        host.rightClickBlock(eve, bobs, Direction.UP);
        host.tick();
        assertInstanceOf(LanternConfigurationMenu.class, eve.containerMenu);
        host.rightClickBlock(eve, control, Direction.UP);
        host.tick();
        assertInstanceOf(LogicControllerMenu.class, eve.containerMenu);
        // Opening both menus adds no message, so the count stays at two.
        assertEquals(2, eve.shownMessages().size());
        host.setSignal(control, Direction.NORTH, 0); // powered again, the control now takes Eve's alarm too
        host.tick();
        host.setSignal(control, Direction.NORTH, 15);
        host.tick();
        // Eve's alarm is checked only after this fresh rise to 15.
        assertTrue(((AlarmBlockEntity) host.level().getBlockEntity(eves)).active);
    }

    @Test
    void mayConfigureAllowsTheOwnerATeamMateAnOperatorAndTheHostOnly() {
        Host host = Host.start();
        ServerPlayer bob = host.join("Bob");
        ServerPlayer eve = host.join("Eve");
        UUID owner = bob.getUUID();
        assertTrue(OwnerScope.mayConfigure(bob, owner));
        // A null owner lets anyone configure.
        assertTrue(OwnerScope.mayConfigure(eve, null));
        // The host's own player may configure Bob's block though it has no team and no op level
        // set here.
        assertTrue(OwnerScope.mayConfigure(host.player(), owner));
        assertFalse(OwnerScope.mayConfigure(eve, owner)); // neither has a team
        host.joinTeam(bob, "red");
        // Teams must match: Bob in red with Eve in none or in blue is refused, and Eve joining red
        // is allowed.
        assertFalse(OwnerScope.mayConfigure(eve, owner));
        host.joinTeam(eve, "blue");
        assertFalse(OwnerScope.mayConfigure(eve, owner));
        host.joinTeam(eve, "red");
        assertTrue(OwnerScope.mayConfigure(eve, owner));
        host.logout(bob); // his name now comes from the profile cache
        assertTrue(OwnerScope.mayConfigure(eve, owner));

        UUID unknown = UUID.randomUUID();
        assertFalse(OwnerScope.mayConfigure(eve, unknown));
        // For an unknown owner refuse has no name to give, so the message says the owner instead.
        OwnerScope.refuse(eve, unknown);
        assertEquals(new Player.Shown(Component.literal("§cOnly the owner (or their team) can change this."), true), lastShown(eve));
        // Operator level 1 is not enough and level 2 is; level 0 then takes the rights away, so
        // the game rule check below is made as a plain player.
        host.server().getPlayerList().op(eve.getUUID(), 1);
        assertFalse(OwnerScope.mayConfigure(eve, unknown));
        host.server().getPlayerList().op(eve.getUUID(), 2);
        assertTrue(OwnerScope.mayConfigure(eve, unknown));
        host.server().getPlayerList().op(eve.getUUID(), 0);
        host.setGameRule("asterionAlarmsOwnerOnly", "false");
        assertTrue(OwnerScope.mayConfigure(eve, unknown));
    }

    @Test
    void linkedJoinsOnlyTheSameOwnerOrTeamWithoutExemptions() {
        Host host = Host.start();
        ServerPlayer bob = host.join("Bob");
        ServerPlayer eve = host.join("Eve");
        UUID b = bob.getUUID();
        UUID e = eve.getUUID();
        // The same owner, or a null owner on either side, links.
        assertTrue(OwnerScope.linked(host.level(), b, b));
        assertTrue(OwnerScope.linked(host.level(), b, null));
        assertTrue(OwnerScope.linked(host.level(), null, e));
        assertFalse(OwnerScope.linked(host.level(), b, e)); // neither has a team
        // Unlike mayConfigure, neither an operator nor the host's player is exempt here.
        host.op(eve);
        assertFalse(OwnerScope.linked(host.level(), b, e));
        assertFalse(OwnerScope.linked(host.level(), b, host.player().getUUID()));
        assertTrue(OwnerScope.linked(host.client().level, b, e)); // the client never restricts
        host.joinTeam(bob, "red");
        host.joinTeam(eve, "blue");
        assertFalse(OwnerScope.linked(host.level(), b, e));
        host.joinTeam(eve, "red");
        assertTrue(OwnerScope.linked(host.level(), b, e));
        host.logout(bob);
        assertTrue(OwnerScope.linked(host.level(), b, e));
        // An owner the server knows no team for is not linked to Eve, who is in red.
        assertFalse(OwnerScope.linked(host.level(), UUID.randomUUID(), e));
        host.setGameRule("asterionAlarmsOwnerOnly", "false");
        // With the rule off, even an unknown owner links.
        assertTrue(OwnerScope.linked(host.level(), b, UUID.randomUUID()));
    }
}
