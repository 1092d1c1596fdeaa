package net.lornero.simpleMod.utils;

/**
 * Shared math for per-alarm proximity sound ranges.
 */
public final class SoundRange {
    /** Smallest/largest accepted range in blocks. */
    public static final int MIN = 8;
    public static final int MAX = 500;
    /** Default range in blocks. */
    public static final int DEFAULT = 30;
    /** Slack past the range, in blocks. */
    public static final int FORGET_MARGIN = 16;
    /** Client-side slack past the range, in blocks. */
    public static final int CLIENT_DROP_MARGIN = 32;

    private SoundRange() {}

    public static int clamp(int blocks) {
        // Example: 3 becomes 8 and 1000 becomes 500.
        return Math.max(MIN, Math.min(MAX, blocks));
    }

    /** Volume multiplier for a source at {@code distance} with {@code range}: linear fade to 0 at the edge. */
    public static float fade(double distance, float range) {
        // Example: distance 15 at range 30 gives 0.5. Distance 0 is always full volume, even with
        // a range of 0.
        if (distance <= 0) return 1.0f;
        if (range <= 0 || distance >= range) return 0.0f;
        return 1.0f - (float) (distance / range);
    }
}
