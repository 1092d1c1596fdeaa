// Stand-in for Minecraft's AbstractContainerMenu: a menu's type, id and slots on either side.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slots.add(slot);
        return slot;
    }

    /** quickMoveStack */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    public boolean stillValid(Player player) { return m_6875_(player); }

    /** Called when the menu closes for the player. */
    public void removed(Player player) {}
}
