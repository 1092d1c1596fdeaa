// Stand-in for Minecraft's SoundType: the sound set a block uses.
package net.minecraft.world.level.block;

/**
 * Holds only a name here, while Minecraft's sound type carries volume, pitch and the sound events.
 */
public record SoundType(String name) {
    /** METAL */
    public static final SoundType f_56743_ = new SoundType("metal");
}
