package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.NotNull;
import org.belnedex.dsurround.config.PuffStyle;
import org.belnedex.dsurround.runtime.weather.SceneWind;
import org.belnedex.dsurround.runtime.weather.Shelter;

/**
 * One puff of pale steam: a {@link SoftPuffParticle soft puff} that rises slowly, sways, drifts
 * with the wind and thins out. In the vanilla style it uses the vanilla steam sprite, a fainter
 * alpha, an eased fade and collision physics.
 */
public class SteamPuff extends SoftPuffParticle {

    /** Fraction of the life spent fading in. */
    private static final float FADE_IN = 0.1F;
    /** Fraction of the life spent fading out. */
    private static final float FADE_OUT = 0.6F;
    /** Vanilla-style puffs fade over a longer share of their life. */
    private static final float VANILLA_FADE_OUT = 0.75F;

    /**
     * A puff ends at 2.5 times its start size.
     */
    private static final float GROWTH = 1.5F;

    /** Peak opacity range of a classic puff. */
    private static final float MIN_ALPHA = 0.45F;
    private static final float ALPHA_RANGE = 0.2F;

    /** Vanilla-style puffs sit much fainter. */
    private static final float VANILLA_MIN_ALPHA = 0.25F;
    private static final float VANILLA_ALPHA_RANGE = 0.18F;

    private static final float SHADE = 0.95F;

    /** Initial upward speed, in blocks per tick. */
    private static final double RISE = 0.06;
    /** Negative gravity: a slight upward acceleration. */
    private static final float LIFT = -0.01F;
    /**
     * Applied as friction, and also passed to SceneWind.push with the wind.
     */
    private static final float DRAG = 0.94F;

    /**
     * Lateral wobble in blocks/tick^2: the rise drifts under a slow sway, so a column reads as
     * branching smoke rather than one stiff rising stalk. Small next to {@link #RISE}; it bends the
     * column instead of breaking it.
     */
    private static final double WOBBLE = 0.003;

    /** Whether this puff uses the vanilla look. */
    private final boolean vanilla;

    /** How exposed the spawn position is to the wind. */
    private final float windExposure;

    /** Wobble rates, in radians per tick, on each axis. */
    private final float wobbleRateX;
    private final float wobbleRateZ;

    /** Wobble phases, so no two puffs sway in step. */
    private final float wobblePhaseX;
    private final float wobblePhaseZ;

    public static Particle create(ClientLevel level, double x, double y, double z,
                                  boolean small, PuffStyle style) {
        // Only VANILLA selects the vanilla look; every other style gets the classic puff.
        return new SteamPuff(level, x, y, z, small, style == PuffStyle.VANILLA);
    }

    /**
     * @param small   half the size and rise speed.
     * @param vanilla draw the vanilla steam sprite instead of the soft mist sheet.
     */
    protected SteamPuff(ClientLevel level, double x, double y, double z, boolean small,
                        boolean vanilla) {
        super(level, x, y, z,
                (vanilla ? DSurroundParticleSprites.VANILLA_STEAM : DSurroundParticleSprites.WATERFALL_MIST).get(level.getRandom()),
                FADE_IN, vanilla ? VANILLA_FADE_OUT : FADE_OUT, GROWTH);
        this.easedFade = vanilla;

        RandomSource random = level.getRandom();
        float dilution = small ? 0.5F : 1.0F;

        this.vanilla = vanilla;
        this.xd = 0.0;
        this.yd = RISE * dilution;
        this.zd = 0.0;

        // Lifetime is 40 to 69 ticks.
        this.lifetime = 40 + random.nextInt(30);
        // Start size is 0.25 to 0.40, halved for small puffs.
        this.startSize = (0.25F + random.nextFloat() * 0.15F) * dilution;
        this.quadSize = this.startSize;

        // Classic peak alpha is 0.45 to 0.65; vanilla is 0.25 to 0.43.
        this.peakAlpha = vanilla
                ? VANILLA_MIN_ALPHA + random.nextFloat() * VANILLA_ALPHA_RANGE
                : MIN_ALPHA + random.nextFloat() * ALPHA_RANGE;
        // Vanilla-style puffs render untinted.
        float shade = vanilla ? 1.0F : SHADE;
        this.rCol = shade;
        this.gCol = shade;
        this.bCol = shade;

        // Overrides the base class, which turns physics off: only vanilla-style puffs collide with
        // blocks.
        this.hasPhysics = vanilla;

        this.friction = DRAG;
        this.gravity = LIFT;

        // Exposure is sampled once at the spawn block and kept for the puff's whole life.
        this.windExposure = Shelter.exposure(level, BlockPos.containing(x, y, z));
        this.roll = this.oRoll = random.nextFloat() * (float) (Math.PI * 2.0);
        // Roll rate falls in [-0.05, 0.05) radians per tick.
        this.rollSpeed = (random.nextFloat() - 0.5F) * 0.1F;

        // Rates of 0.08 to 0.21 rad/tick give sway periods of about 30 to 79 ticks.
        this.wobbleRateX = 0.08F + random.nextFloat() * 0.13F;
        this.wobbleRateZ = 0.08F + random.nextFloat() * 0.13F;
        this.wobblePhaseX = random.nextFloat() * (float) (Math.PI * 2.0);
        this.wobblePhaseZ = random.nextFloat() * (float) (Math.PI * 2.0);
    }

    @Override
    public @NotNull Layer getLayer() {
        return this.vanilla ? SoftParticles.vanillaPuffLayer() : super.getLayer();
    }

    @Override
    public void tick() {
        // Wobble bends the rise; the wind carries it downstream. Both nudge velocity ahead of the
        // base step's drift + drag.
        this.xd += Mth.sin(this.age * this.wobbleRateX + this.wobblePhaseX) * WOBBLE;
        this.zd += Mth.sin(this.age * this.wobbleRateZ + this.wobblePhaseZ) * WOBBLE;
        // Wind is sampled at the current position, so it changes as the puff drifts.
        this.xd += SceneWind.push(SceneWind.x(this.x, this.z), this.windExposure, this.friction);
        this.zd += SceneWind.push(SceneWind.z(this.x, this.z), this.windExposure, this.friction);
        super.tick();
    }
}
