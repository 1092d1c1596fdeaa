package net.lornero.simpleMod.blocks;

import com.asterion.logic.api.ModuleType;
import com.asterion.logic.block.LogicControllerBlock;
import com.asterion.logic.controller.ControllerCore;
import com.asterion.logic.controller.ControllerProps;

import net.lornero.simpleMod.init.AlarmsModBlockEntities;
import net.lornero.simpleMod.logic.AlarmsLogic;
import net.lornero.simpleMod.logic.AlarmsModule;
import net.lornero.simpleMod.utils.OwnerScope;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Logic controller block carrying the Alarms module ({@link AlarmsLogic#MODULE}).
 * Only the owner recorded at placement may open and configure it.
 */
public class AlarmControlBlock extends LogicControllerBlock {

    /** The controller's shared powered state property. */
    public static final BooleanProperty POWERED = ControllerProps.POWERED;

    public AlarmControlBlock() {
        // Default controller properties, this block's entity type, and the Alarms module.
        super(LogicControllerBlock.defaultProperties(),
                AlarmsModBlockEntities.ALARM_CONTROL_BLOCK_ENTITY,
                new ModuleType[]{AlarmsLogic.MODULE});
    }

    // ── Protection (owner-only) ──────────────────────────────────────────────

    /** Record the placer as owner. */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state,
                        @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // The module is looked up before the side and placer checks. It is null when pos holds no
        // controller core.
        AlarmsModule alarmData = module(level, pos);
        if (!level.m_5776_() && placer instanceof Player player && alarmData != null) {
            alarmData.owner = player.m_20148_();
            // Persist the new owner.
            ControllerCore.of(level.m_7702_(pos)).markChanged();
        }
    }

    /** The Alarms module of this controller, or {@code null} if there is no controller core. */
    private static @Nullable AlarmsModule module(Level level, BlockPos pos) {
        ControllerCore core = ControllerCore.of(level.m_7702_(pos));
        // The cast assumes whatever is registered under AlarmsLogic.MODULE is an AlarmsModule.
        return core == null ? null : (AlarmsModule) core.module(AlarmsLogic.MODULE);
    }

    private static boolean mayOpen(Level level, BlockPos pos, Player player) {
        // The owner check runs only for a ServerPlayer on the non-m_5776_ side. Everyone else is
        // let through here.
        if (level.m_5776_() || !(player instanceof ServerPlayer sp)) return true;
        AlarmsModule alarmData = module(level, pos);
        // With no controller core there is no owner to check, so opening is allowed.
        if (alarmData != null && !OwnerScope.mayConfigure(sp, alarmData.owner)) {
            OwnerScope.refuse(sp, alarmData.owner);
            return false;
        }
        return true;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // A refused player still gets SUCCESS, and super is not called, so the parent's handling
        // never runs.
        if (!mayOpen(level, pos, player)) return InteractionResult.SUCCESS;
        return super.m_6227_(state, level, pos, player, hand, hit);
    }
}
