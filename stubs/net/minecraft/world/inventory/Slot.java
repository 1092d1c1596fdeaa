// Stand-in for Minecraft's Slot: one inventory index shown at a screen position.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final Inventory container;
    private final int index;
    public final int x, y;

    public Slot(Inventory container, int index, int x, int y) {
        this.container = container;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    /** getItem */
    public ItemStack m_7993_() { return container.getItem(index); }
}
