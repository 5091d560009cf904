package org.belnedex.dsurround.effects.aurora;

/**
 * A night's aurora activity: how strongly the display surges when it breaks
 * up, and how it looks at that peak and in the recovery afterwards.
 */
public enum AuroraActivity {
    // surgeGain, nearestAtPeak, speedBoost, extraRed, fringe, edgeDrop, pulse, rayField, rayFieldWidth
    QUIET(0.0f, Float.NaN, 0f, 0f, 0f, 0f, 0f, 0f, 0f),
    /**
     * An arc starting at 300 is pulled in to 200 at the peak: 40 from growth and 60 from the
     * surge. A zero rayField means no ray field.
     */
    MODERATE(0.8f, 200f, 1.5f, 0.10f, 0.10f, 3f, 0.5f, 0f, 0f),
    /**
     * A surgeGain of 2 triples the gain at the peak, from 1 to 3.
     */
    ACTIVE(2f, 110f, 3f, 0.25f, 0.30f, 8f, 0.8f, 0.5f, 60f),
    /**
     * The negative nearestAtPeak pulls the nearest arc past the observer: at the peak it ends 40
     * beyond, whatever its starting distance.
     */
    STORM(2f, -40f, 5f, 1f, 0.45f, 12f, 0.9f, 1f, 100f);

    /** Extra brightness gain at the surge's peak. */
    private final float surgeGain;
    /** Where the nearest arc is pulled in to at the peak. */
    private final float nearestAtPeak;
    /** How much faster the display moves at the peak. */
    private final float speedBoost;
    /** Red emission added to the base red at the peak, 0..1 excitation. */
    private final float extraRed;
    /** Red fringe added at the peak. */
    private final float fringe;
    /** How far the lower edge drops at the peak. */
    private final float edgeDrop;
    /** Shimmer contrast poured back into the recovered curtain. */
    private final float pulse;
    /** Rays of the storm's most active stage, 0..1. */
    private final float rayField;
    /** Width of that ray field. */
    private final float rayFieldWidth;

    AuroraActivity(final float surgeGain, final float nearestAtPeak, final float speedBoost,
                   final float extraRed, final float fringe, final float edgeDrop,
                   final float pulse, final float rayField, final float rayFieldWidth) {
        this.surgeGain = surgeGain;
        this.nearestAtPeak = nearestAtPeak;
        this.speedBoost = speedBoost;
        this.extraRed = extraRed;
        this.fringe = fringe;
        this.edgeDrop = edgeDrop;
        this.pulse = pulse;
        this.rayField = rayField;
        this.rayFieldWidth = rayFieldWidth;
    }

    /** Whether the outburst breaks the display up at all; QUIET holds steady. */
    public boolean breaksUp() {
        // RealisticAurora.at reads nearestAtPeak only when this is true, so QUIET's NaN stays out
        // of that arithmetic.
        return this != QUIET;
    }

    public float surgeGain() {
        return this.surgeGain;
    }

    public float nearestAtPeak() {
        return this.nearestAtPeak;
    }

    public float speedBoost() {
        return this.speedBoost;
    }

    public float extraRed() {
        return this.extraRed;
    }

    public float fringe() {
        return this.fringe;
    }

    public float edgeDrop() {
        return this.edgeDrop;
    }

    public float pulse() {
        return this.pulse;
    }

    public float rayField() {
        return this.rayField;
    }

    public float rayFieldWidth() {
        return this.rayFieldWidth;
    }
}
