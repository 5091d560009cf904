package org.belnedex.dsurround.effects.aurora;

import org.jetbrains.annotations.Nullable;

/**
 * The motion state of the evolving aurora, advanced by the frame clock: the arcs' wave, curl and
 * ray phases and the global band field. The state resets whenever the arc set changes.
 * <p>
 * Every phase-like accumulator is wrapped into a bounded range on the CPU before it reaches the
 * shader.
 */
public final class RealisticAuroraMotion {
    /** Wrap period of the ray phase. */
    static final double RAY_WRAP = 8243.2;
    /**
     * Largest step per frame. A long pause advances the phases by at most this, and a clock
     * running backwards gives a step of 0.
     */
    static final float MAX_STEP = 0.25F;
    static final float FIELD_SPEED = 1.5F;
    static final double FIELD_WRAP = 1536.0;

    private final float[] wave = new float[RealisticAurora.MAX_ARCS];
    private final float[] curl = new float[RealisticAurora.MAX_ARCS];
    private final float[] ray = new float[RealisticAurora.MAX_ARCS];
    private float field;
    /**
     * Because first starts null, the first call with a non-null first arc takes the reset branch
     * and sets this before it is read.
     */
    private float lastTime = Float.NaN;
    private @Nullable RealisticAurora.Arc first;
    private int count;

    /** Accumulates one frame's motion; {@code speed} scales every rate and {@code time} is the
     * frame clock, whose step is clamped to {@link #MAX_STEP}. */
    public void advance(RealisticAurora aurora, float speed, float time) {
        final var activeArcs = aurora.arcs();
        final var arcCount = Math.min(activeArcs.size(), RealisticAurora.MAX_ARCS);
        // With no arcs, the state is kept as it is and the clock is not read.
        if (arcCount == 0) {
            return;
        }
        // A new set is detected only by the identity of the first arc and by the count. If only
        // the later arcs change, the phases are kept.
        if (activeArcs.getFirst() != this.first || arcCount != this.count) {
            this.first = activeArcs.getFirst();
            this.count = arcCount;
            for (var k = 0; k < arcCount; k++) {
                this.wave[k] = 0.0F;
                this.curl[k] = 0.0F;
                this.ray[k] = wrap(-activeArcs.get(k).rayOffset(), RAY_WRAP);
            }
            this.field = 0.0F;
            // This makes the first step after a reset zero.
            this.lastTime = time;
        }
        final var step = Math.clamp(time - this.lastTime, 0.0F, MAX_STEP);
        this.lastTime = time;
        for (var k = 0; k < arcCount; k++) {
            final var arc = activeArcs.get(k);
            this.wave[k] = wrap(this.wave[k] + (double) arc.waveSpeed() * speed * step, arc.waveWavelength());
            // Curl and ray advance at the same rate but wrap at different periods.
            this.curl[k] = wrap(this.curl[k] + (double) arc.raySpeed() * speed * step, RealisticAurora.CURL_WAVELENGTH);
            this.ray[k] = wrap(this.ray[k] + (double) arc.raySpeed() * speed * step, RAY_WRAP);
        }
        this.field = wrap(this.field + (double) FIELD_SPEED * speed * step, FIELD_WRAP);
    }

    public float field() {
        return this.field;
    }

    public float wave(int k) {
        return this.wave[k];
    }

    public float curl(int k) {
        return this.curl[k];
    }

    public float ray(int k) {
        return this.ray[k];
    }

    /**
     * Java's % keeps the dividend's sign, so negative results are shifted up: wrap(-1, 25) = 24.
     * Sums are taken in double and only the result is cast to float.
     */
    private static float wrap(double value, double length) {
        final var wrapped = value % length;
        return (float) (wrapped < 0.0D ? wrapped + length : wrapped);
    }
}
