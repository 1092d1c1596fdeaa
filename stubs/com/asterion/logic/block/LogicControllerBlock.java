// Stand-in for the logic-controller SDK's LogicControllerBlock: the controller block (menu, inputs, POWERED).
package com.asterion.logic.block;

import com.asterion.logic.api.ModuleType;
import com.asterion.logic.controller.ControllerCore;
import com.asterion.logic.controller.ControllerProps;
import com.asterion.logic.controller.LogicControllerMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class LogicControllerBlock extends Block implements EntityBlock {
    private final Supplier<? extends BlockEntityType<? extends LogicControllerBlockEntity>> type;
    private final ModuleType<?>[] modules;

    public LogicControllerBlock(BlockBehaviour.Properties properties,
                                Supplier<? extends BlockEntityType<? extends LogicControllerBlockEntity>> type,
                                ModuleType<?>[] modules) {
        super(properties);
        this.type = type;
        this.modules = modules.clone();
        m_49959_(defaultBlockState().setValue(ControllerProps.POWERED, false));
    }

    public static BlockBehaviour.Properties defaultProperties() {
        return BlockBehaviour.Properties.m_284310_().m_60978_(2.0f);
    }

    /** The module types each controller of this block holds one instance of. */
    public ModuleType<?>[] modules() { return modules.clone(); }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(ControllerProps.POWERED);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }

    /** Opens the controller menu (server side). */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp && ControllerCore.of(level.getBlockEntity(pos)) != null) {
            NetworkHooks.openScreen(sp, new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return getName();
                }

                @Override
                public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player p) {
                    return new LogicControllerMenu(containerId, inventory, pos);
                }
            }, pos);
        }
        return InteractionResult.SUCCESS;
    }

    /** Breaking the block tells the modules before the block entity goes. */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (state.getBlock() != newState.getBlock()) {
            ControllerCore core = ControllerCore.of(level.getBlockEntity(pos));
            if (core != null) core.onBroken();
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    /** Server side: the four input sides are read again. */
    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block fromBlock, BlockPos fromPos, boolean isMoving) {
        ControllerCore core = ControllerCore.of(level.getBlockEntity(pos));
        if (!level.isClientSide() && core != null) core.updateInputs();
    }
}
