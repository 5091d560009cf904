package org.belnedex.dsurround.effects.entity;

/** The flame tongues a tick may spawn across all burners, handed out first come, first served. */
final class FlameBudget {

    private final float perTick;
    private long tick = Long.MIN_VALUE;
    private float left;

    FlameBudget(final float perTick) {
        this.perTick = perTick;
    }

    /** What is granted of the tongues requested in that tick; a new tick refills the budget. */
    float share(final long tick, final float requested) {
        if (tick != this.tick) {
            this.tick = tick;
            this.left = this.perTick;
        }
        final float granted = Math.min(requested, this.left);
        this.left -= granted;
        return granted;
    }
}
