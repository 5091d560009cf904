package org.belnedex.dsurround.effects.footprints;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.config.TrackedGround;

/**
 * The ground an entity is carrying on its feet. It is picked up where the
 * entity treads and printed for the number of steps the {@link TrackedGround}
 * gives, fading with each step down to {@link #LAST_STRENGTH} on the last.
 */
final class CarriedGround {

    // The strength of the last print of a load, as a fraction of a full one
    static final float LAST_STRENGTH = 0.35F;

    @Nullable
    private TrackedGround ground;
    private int steps;

    /**
     * Picks up a fresh load of the given ground, with its full number of
     * steps to spend.
     */
    void pickUp(final TrackedGround ground) {
        this.ground = ground;
        // Picking up again refills the step count to full, even for the same ground.
        this.steps = ground.steps();
    }

    /**
     * Drops whatever is being carried.
     */
    void clear() {
        this.ground = null;
        this.steps = 0;
    }

    @Nullable
    TrackedGround ground() {
        return this.ground;
    }

    /**
     * Spends one step of what's carried and returns the strength it prints
     * with, dropping the ground once the steps run out.
     */
    float spend() {
        // Nothing carried prints at zero strength.
        if (this.ground == null)
            return 0F;
        // Strength is taken before the decrement, so the first spend of a load uses its full count
        // and prints at 1.
        final var strength = strength(this.steps, this.ground.steps());
        if (--this.steps <= 0)
            this.ground = null;
        return strength;
    }

    /**
     * Fades a load linearly from full strength on the first step to
     * {@link #LAST_STRENGTH} on the last. A load of a single step prints at
     * full strength.
     */
    static float strength(final int stepsLeft, final int steps) {
        if (steps <= 1)
            return 1F;
        // With 3 steps, the prints come out at 1.0, 0.675 and 0.35.
        return LAST_STRENGTH + 0.65F * (stepsLeft - 1) / (steps - 1);
    }
}
