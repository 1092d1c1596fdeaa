package net.lornero.simpleMod.logic;

import com.asterion.logic.controller.ControllerCore;
import com.asterion.logic.controller.LogicControllerMenu;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.network.messages.UpdateAlarmControlPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side application of alarm-controller menu packets.
 */
public final class AlarmsControllerEdits {
    private AlarmsControllerEdits() {
    }

    /** Resolves the controller this packet targets: the requester must have that controller's menu open. */
    private static ControllerCore openController(ServerPlayer player, BlockPos pos, String label) {
        // A null player or a mismatched open menu yields null. Callers then do nothing, and a
        // mismatch is also logged.
        if (player == null) return null;
        if (player.f_36096_ instanceof LogicControllerMenu menu && menu.isFor(pos, player) && menu.core() != null) {
            return menu.core();
        }
        AlarmsMod.LOGGER.warn("Rejected {} from {}: no matching open controller at {}",
                label, player.m_36316_().getName(), pos);
        return null;
    }

    /** Applies the setup fields and the rename, then pushes the settings to the linked alarms. */
    public static void applySetup(ServerPlayer player, UpdateAlarmControlPacket pkt) {
        ControllerCore core = openController(player, pkt.pos(), "UpdateAlarmControlPacket");
        if (core == null) return;
        AlarmsModule module = core.module(AlarmsLogic.MODULE);
        // Setup is applied before the rename, so alarms reactivated inside rename() pick up the
        // new settings.
        module.setSetup(pkt.flashSpeed(), pkt.selectedSound(), pkt.volume(), pkt.soundPhysics(), pkt.range(), pkt.loop());
        module.rename(core, pkt.alarmName());
        core.markChanged();
        module.updateAlarms(core);
    }

    /** Pushes the current settings out to the linked alarms. */
    public static void refreshAlarms(ServerPlayer player, BlockPos pos) {
        ControllerCore core = openController(player, pos, "UpdateAlarmsPacket");
        if (core == null) return;
        core.module(AlarmsLogic.MODULE).updateAlarms(core);
        // updateAlarms never marks the controller changed itself, so the refresh path does it
        // here.
        core.blockEntity().m_6596_();
    }
}
