package org.belnedex.dsurround.runtime.weather;

/**
 * The bands of a storm's intensity, each from its level up to the next band's.
 */
public enum StormIntensity {
    NONE(0F),
    LIGHT(0F),
    MODERATE(0.4F),
    HEAVY(0.7F);

    private final float level;

    StormIntensity(final float level) {
        this.level = level;
    }

    /** The intensity at which the band starts. */
    public float level() {
        return this.level;
    }

    /** The band an intensity falls in; no rain at all is {@link #NONE}. */
    public static StormIntensity of(final float intensity) {
        if (intensity <= 0F)
            return NONE;
        final var bands = values();
        for (int i = bands.length - 1; i > 0; i--)
            if (intensity >= bands[i].level)
                return bands[i];
        return LIGHT;
    }
}
