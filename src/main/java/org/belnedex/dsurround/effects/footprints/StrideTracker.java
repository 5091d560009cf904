package org.belnedex.dsurround.effects.footprints;

/**
 * Tells when a foot is planted: feet take turns, one every half stride of ground travelled, and both land together
 * when the body comes down from the air or out of the water.
 */
final class StrideTracker {

    enum Step {
        NONE,
        ONE,
        BOTH
    }

    private double travelled;
    private boolean airborne;
    private boolean rightFoot;

    void reset() {
        this.travelled = 0.0;
        this.airborne = false;
    }

    /** The step taken in a tick of this horizontal movement, on the ground or not. */
    Step update(final double dx, final double dz, final boolean grounded, final double stride) {
        if (!grounded) {
            this.airborne = true;
            return Step.NONE;
        }
        if (this.airborne) {
            this.airborne = false;
            this.travelled = 0.0;
            return Step.BOTH;
        }
        final double half = stride / 2.0;
        this.travelled += Math.sqrt(dx * dx + dz * dz);
        if (this.travelled < half)
            return Step.NONE;
        // What is left over counts toward the next step, so steps keep their rhythm.
        this.travelled %= half;
        this.rightFoot = !this.rightFoot;
        return Step.ONE;
    }

    /** Whether the last single step was the right foot's. */
    boolean rightFoot() {
        return this.rightFoot;
    }
}
