package net.lornero.simpleMod.utils;

/**
 * Flash sequence for a sound clip: {@code flashes} lit slices spread evenly over
 * {@code clipTicks} ticks. Pure so it is unit-testable.
 */
public record SoundFlashPattern(int clipTicks, int flashes) {
    private static final int TICKS_PER_SECOND = 20;
    // One full flash = 0.2 s on + 0.2 s off.
    private static final int MIN_TICKS_PER_FLASH = 8;
    // The 30 s upload cap.
    private static final int MAX_CLIP_TICKS = 30 * TICKS_PER_SECOND;
    // 75 flashes × 0.4 s = 30 s exactly — the full clip.
    public static final int MAX_FLASHES = MAX_CLIP_TICKS / MIN_TICKS_PER_FLASH;

    public static final SoundFlashPattern NONE = new SoundFlashPattern(0, 0);

    public SoundFlashPattern {
        // Any out-of-range input collapses to the same values as NONE.
        if (clipTicks < MIN_TICKS_PER_FLASH || clipTicks > MAX_CLIP_TICKS || flashes < 1) {
            clipTicks = 0;
            flashes = 0;
        } else {
            // Never more flashes than the clip has room for.
            flashes = Math.min(flashes, clipTicks / MIN_TICKS_PER_FLASH);
        }
    }

    /**
     * Pattern for a clip of {@code estimatedSeconds} with {@code flashes} lit flashes.
     * Non-finite, non-positive or over-cap durations yield {@link #NONE}.
     */
    public static SoundFlashPattern forClip(double estimatedSeconds, int flashes) {
        if (!Double.isFinite(estimatedSeconds) || estimatedSeconds <= 0
                || estimatedSeconds > MAX_CLIP_TICKS / (double) TICKS_PER_SECOND) {
            return NONE;
        }
        // Rounds up, so 1.01 s becomes 21 ticks.
        return new SoundFlashPattern((int) Math.ceil(estimatedSeconds * TICKS_PER_SECOND), flashes);
    }

    public boolean enabled() {
        return clipTicks > 0;
    }

    /**
     * True while {@code clipTick} falls on an even flash slice; odd slices stay dark.
     */
    public boolean isLit(int clipTick) {
        // Call only when enabled(); for NONE, clipTicks is 0. Example: 40 ticks with 2 flashes
        // lights ticks 0-9 and 20-29.
        return ((clipTick * (2 * flashes)) / clipTicks) % 2 == 0;
    }
}
