/*
 * Moves a value toward a target by at most stepPerTick each tick, and interpolates between the
 * last two tick values for frames. Call setTarget as needed, tick once per game tick, then get
 * with the partial tick.
 */
package org.belnedex.dsurround.processing.fog;

import net.minecraft.util.Mth;

final class ScaleTransition {

    private final float stepPerTick;
    private float previous;
    private float current;
    private float target;

    ScaleTransition(final float stepPerTick) {
        this.stepPerTick = stepPerTick;
    }

    void setTarget(final float target) {
        this.target = target;
    }

    void tick() {
        this.previous = this.current;
        // The step is clamped so it never overshoots. With a step of 0.1, current 0.95 and target
        // 1, current becomes 1, not 1.05.
        if (this.current < this.target)
            this.current = Math.min(this.current + this.stepPerTick, this.target);
        else if (this.current > this.target)
            this.current = Math.max(this.current - this.stepPerTick, this.target);
    }

    float get(final float partialTick) {
        return Mth.lerp(partialTick, this.previous, this.current);
    }

    /**
     * All three fields are zeroed, so get returns 0 at once with no fade.
     */
    void reset() {
        this.target = 0;
        this.current = 0;
        this.previous = 0;
    }
}
