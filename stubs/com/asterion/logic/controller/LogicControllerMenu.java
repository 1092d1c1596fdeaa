// Stand-in for the logic-controller SDK's LogicControllerMenu: the open controller, on both sides.
package com.asterion.logic.controller;

import com.asterion.logic.LogicMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class LogicControllerMenu extends AbstractContainerMenu {
    private final Player player;
    private final BlockPos pos;

    public LogicControllerMenu(int containerId, Inventory inventory, BlockPos pos) {
        super(LogicMod.MENU.get(), containerId);
        this.player = inventory.player;
        this.pos = pos;
    }

    /** Client side: the position comes in the extra data. */
    public LogicControllerMenu(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        this(containerId, inventory, extraData.readBlockPos());
    }

    public BlockPos pos() { return pos; }

    /** The controller's core in the player's level: the server's on the server, the client level's copy on the client. */
    public ControllerCore core() {
        return ControllerCore.of(player.level().getBlockEntity(pos));
    }

    /** This menu is for the controller at pos and the player may still use it. */
    public boolean isFor(BlockPos pos, ServerPlayer player) {
        return this.pos.equals(pos) && m_6875_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** The controller is still there and the player within 8 blocks of its centre. */
    @Override
    public boolean m_6875_(Player player) {
        return core() != null && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }
}
