/*
 * Sets up a smoke puff from a position, a rise rate and a scale. It hands the fade and growth
 * constants to SoftPuffParticle, along with the start size, peak alpha, grey shade and spin it
 * sets here.
 */
package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * A puff of dark smoke rising at a steady rate, growing and thinning out as it goes.
 */
public class SmokePuff extends SoftPuffParticle {

    private static final float FADE_IN = 0.15f;
    private static final float FADE_OUT = 0.6f;
    private static final float GROWTH = 1.5f;
    private static final float PEAK_ALPHA = 0.35f;
    private static final float SHADE = 0.2f;

    public static Particle create(final ClientLevel level, final double x, final double y, final double z, final double rise, final float scale) {
        return new SmokePuff(level, x, y, z, rise, scale);
    }

    protected SmokePuff(final ClientLevel level, final double x, final double y, final double z, final double rise, final float scale) {
        super(level, x, y, z, DSurroundParticleSprites.WATERFALL_MIST.get(level.getRandom()), FADE_IN, FADE_OUT, GROWTH);
        final RandomSource random = level.getRandom();
        // Rises at the given rate: no gravity and no drag.
        this.yd = rise;
        this.gravity = 0f;
        this.friction = 1f;
        // 40 plus 0 to 19, so a puff lives 40 to 59 ticks.
        this.lifetime = 40 + random.nextInt(20);
        // A base of 0.2 to 0.3 times scale: at scale 2 a puff starts between 0.4 and 0.6.
        this.startSize = (0.2f + random.nextFloat() * 0.1f) * scale;
        this.quadSize = this.startSize;
        this.peakAlpha = PEAK_ALPHA;
        this.rCol = this.gCol = this.bCol = SHADE;
        // roll and oRoll share the random start, so the first frame doesn't interpolate from zero.
        this.roll = this.oRoll = random.nextFloat() * Mth.TWO_PI;
        // The spin is between -0.05 and 0.05 radians a tick.
        this.rollSpeed = (random.nextFloat() - 0.5f) * 0.1f;
    }
}
