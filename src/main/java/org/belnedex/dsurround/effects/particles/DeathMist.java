package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * A puff of dark mist thrown out as a mob dies: it drifts off at the speed it was given, slowing as it goes, growing
 * and thinning out.
 */
public class DeathMist extends SoftPuffParticle {

    private static final float FADE_IN = 0.1f;
    private static final float FADE_OUT = 0.6f;
    private static final float GROWTH = 1.0f;
    private static final float PEAK_ALPHA = 0.5f;
    private static final float SHADE = 0.12f;
    /** Share of its speed a puff keeps each tick. */
    private static final float DRAG = 0.9f;

    public static Particle create(final ClientLevel level, final double x, final double y, final double z, final double xd, final double yd,
            final double zd, final float scale) {
        return new DeathMist(level, x, y, z, xd, yd, zd, scale);
    }

    protected DeathMist(final ClientLevel level, final double x, final double y, final double z, final double xd, final double yd, final double zd,
            final float scale) {
        super(level, x, y, z, DSurroundParticleSprites.WATERFALL_MIST.get(level.getRandom()), FADE_IN, FADE_OUT, GROWTH);
        final RandomSource random = level.getRandom();
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.gravity = 0f;
        this.friction = DRAG;
        this.lifetime = 20 + random.nextInt(10);
        this.startSize = (0.25f + random.nextFloat() * 0.1f) * scale;
        this.quadSize = this.startSize;
        this.peakAlpha = PEAK_ALPHA;
        this.rCol = this.gCol = this.bCol = SHADE;
        this.roll = this.oRoll = random.nextFloat() * Mth.TWO_PI;
        this.rollSpeed = (random.nextFloat() - 0.5f) * 0.1f;
    }
}
