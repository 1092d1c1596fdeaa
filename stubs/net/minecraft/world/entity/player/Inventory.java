// Stand-in for Minecraft's player Inventory: 36 slots, the selected hotbar slot and the offhand.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int OFFHAND_SLOT = 40;

    public final Player player;
    /** player */
    public final Player f_35978_;
    private final ItemStack[] items = new ItemStack[41];
    public int selected;

    public Inventory(Player player) {
        this.player = this.f_35978_ = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    /**
     * Unlike the game, there is no 0 to 8 hotbar check: any selected value indexes items directly.
     */
    public ItemStack getSelected() { return items[selected]; }
}
