// Stand-in for Minecraft's Mth: the clamps the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static int clamp(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    /** clamp(float) */
    public static float m_14036_(float v, float min, float max) { return clamp(v, min, max); }
    /** clamp(int) */
    public static int m_14045_(int v, int min, int max) { return clamp(v, min, max); }
    /** clamp(double) */
    public static double m_14008_(double v, double min, double max) { return clamp(v, min, max); }
}
