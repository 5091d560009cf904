package org.belnedex.dsurround.effects.aurora;

/**
 * The color cast the night's curtain wears: multipliers for its red, its red
 * fringe and its green.
 */
public enum AuroraColor {
    NORMAL(1.00f, 1.00f, 1.0f),
    RED(2.50f, 1.00f, 0.9f),
    PINK(1.00f, 3.00f, 1f),
    CRIMSON(5.00f, 1.50f, 0.35f);

    private final float red;
    private final float fringe;
    private final float green;

    AuroraColor(final float red, final float fringe, final float green) {
        this.red = red;
        this.fringe = fringe;
        this.green = green;
    }

    /**
     * The color for a night's roll, bucketed by activity: storms favor
     * crimson and red, other nights are mostly normal.
     */
    public static AuroraColor of(final float roll, final AuroraActivity activity) {
        if (activity == AuroraActivity.STORM)
            return roll < 0.20f ? CRIMSON : roll < 0.60f ? RED : roll < 0.70f ? PINK : NORMAL;
        // Other nights: 15% red, 12% pink and 73% normal. Any roll past the last bound is NORMAL.
        return roll < 0.15f ? RED : roll < 0.27f ? PINK : NORMAL;
    }

    public float red() {
        return this.red;
    }

    public float fringe() {
        return this.fringe;
    }

    public float green() {
        return this.green;
    }
}
