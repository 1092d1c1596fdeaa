// Stand-in for Minecraft's Player: profile, inventory, open menu and the messages shown to it.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    /** The open menu, null while none is open; f_36096_ is the same field under its other name. */
    public AbstractContainerMenu containerMenu;
    /** containerMenu */
    public AbstractContainerMenu f_36096_;
    private final List<Shown> shown = new ArrayList<>();

    /** A chat line or action-bar message shown to this player. */
    public record Shown(Component message, boolean actionBar) {}

    protected Player(Level level, GameProfile profile) {
        super(profile.getId(), level);
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }
    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }

    public String getScoreboardName() { return profile.getName(); }

    @Override public Component getName() { return Component.literal(profile.getName()); }

    public Inventory getInventory() { return inventory; }

    public void setContainerMenu(AbstractContainerMenu menu) { containerMenu = f_36096_ = menu; }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(Inventory.OFFHAND_SLOT);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.OFFHAND_SLOT, stack);
    }

    /** isSecondaryUseActive: sneaking. */
    public boolean m_6144_() { return isShiftKeyDown(); }

    public boolean hasPermissions(int level) { return false; }
    /** hasPermissions */
    public boolean m_20310_(int level) { return hasPermissions(level); }

    /**
     * Records the message in the shown list, while the game's base Player shows nothing and leaves
     * that to its subclasses.
     */
    public void displayClientMessage(Component message, boolean actionBar) { shown.add(new Shown(message, actionBar)); }

    public List<Shown> shownMessages() { return shown; }

    public abstract void closeContainer();
}
