package net.lornero.simpleMod.world.menus;

import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.init.AlarmsModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * The constructors add no slots; player slots exist only after addPlayerDefaultInventory is
 * called.
 */
public class LanternConfigurationMenu extends AbstractContainerMenu {
    private final AlarmBlockEntity blockEntity;
    private final Player player;

    // Constructor for server-side use.
    public LanternConfigurationMenu(int id, Inventory inv, AlarmBlockEntity blockEntity) {
        super(AlarmsModMenus.LANTERN_CONFIGURATION_MENU.get(), id);
        this.blockEntity = blockEntity;
        this.player = inv.f_35978_;
    }

    // Adds the standard player inventory.
    public void addPlayerDefaultInventory(Inventory playerInventory, int xOffset, int yOffset) {
        // Loop for the 3 rows of main inventory slots (9 slots wide each)
        for (int i = 0; i < 3; ++i) {
            // Main rows use inventory indices 9 to 35. For example, row 1, column 8 gives index 8
            // + 2*9 = 26, at x = 8 + xOffset + 144.
            for (int j = 0; j < 9; ++j) {
                // Slot index: j is column, (i+1)*9 accounts for the rows, and we add xOffset/yOffset to shift position.
                this.m_38897_(new Slot(playerInventory, j + (i + 1) * 9, 8 + xOffset + j * 18, 84 + yOffset + i * 18));
            }
        }
        // Loop for the 9 slots of the hotbar.
        for (int i = 0; i < 9; ++i) {
            this.m_38897_(new Slot(playerInventory, i, 8 + xOffset + i * 18, 142 + yOffset));
        }
    }
    // Constructor for client-side deserialization.
    public LanternConfigurationMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
        super(AlarmsModMenus.LANTERN_CONFIGURATION_MENU.get(), id);
        BlockPos pos = extraData.m_130135_();
        // A null lookup leaves blockEntity null, which m_6875_ checks; any other block entity type
        // at pos makes the cast throw.
        this.blockEntity = (AlarmBlockEntity) inv.f_35978_.m_9236_().m_7702_(pos);
        this.player = inv.f_35978_;
    }

    public AlarmBlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player playerIn, int index) {
        // If you have slots in your config menu, implement shift-click behavior here.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // The null test must stay first. The lookup must return this exact instance, so a replaced
        // block entity ends the menu.
        return blockEntity != null && !blockEntity.m_58901_() &&
                blockEntity.m_58904_() == player.m_9236_() &&
                player.m_9236_().m_7702_(blockEntity.m_58899_()) == blockEntity &&
                player.m_20238_(blockEntity.m_58899_().m_252807_()) <= 64;
    }
}
