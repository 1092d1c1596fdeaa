// Stand-in for Minecraft's NarrationElementOutput: where a widget puts its narration.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/**
 * Only the Component form of add, and no nest.
 */
public interface NarrationElementOutput {
    /** add */
    void m_169146_(NarratedElementType type, Component text);
}
