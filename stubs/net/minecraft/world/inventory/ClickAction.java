// Stand-in for Minecraft's ClickAction: left (PRIMARY) or right (SECONDARY) click in a slot.
package net.minecraft.world.inventory;

public enum ClickAction { PRIMARY, SECONDARY }
