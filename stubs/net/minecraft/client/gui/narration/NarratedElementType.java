// Stand-in for Minecraft's NarratedElementType: the kinds of narration the mod gives.
package net.minecraft.client.gui.narration;

/**
 * Lacks the game's POSITION and USAGE.
 */
public enum NarratedElementType {
    TITLE,
    HINT
}
