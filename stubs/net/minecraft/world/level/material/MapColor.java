// Stand-in for Minecraft's MapColor: a block's colour on maps.
package net.minecraft.world.level.material;

public record MapColor(int col) {
    /** COLOR_RED-like lamp colour */
    public static final MapColor f_283906_ = new MapColor(0x993333);
    /** COLOR_BLACK */
    public static final MapColor f_283818_ = new MapColor(0x191919);
}
