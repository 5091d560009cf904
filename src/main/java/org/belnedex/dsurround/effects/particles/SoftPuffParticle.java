package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;

/**
 * A billboard puff: a single quad that grows over its life, fading in and out on a trapezoid
 * envelope, with a slow roll. Size and alpha depend only on age, so they interpolate smoothly
 * between ticks. Light is cached and re-read only every few ticks.
 *
 * <p>Subclasses pick the sprite, envelope and motion for a kind of vapour: {@link SteamPuff}
 * rises slowly and thins out.
 */
public abstract class SoftPuffParticle extends SingleQuadParticle {

    /** Ticks between light re-reads. */
    static final int LIGHT_TICKS = 4;
    /** {@link #light} sentinel for a puff whose light has not been read yet. */
    private static final int UNREAD = -1;

    /**
     * Fractions of the lifetime; fade() divides by both, so each must be above zero.
     */
    private final float fadeIn;
    private final float fadeOut;
    private final float growth;

    /**
     * Stagger of this puff's light re-reads, so puffs spawned together do not all change
     * shade on the same tick.
     */
    private final int lightPhase;

    /** Packed light coordinates, cached so they are not re-read every frame. */
    private int light = UNREAD;

    /** Particle size at {@code age 0}, before growth. */
    protected float startSize;

    /** Alpha at the peak of the fade envelope. */
    protected float peakAlpha;

    /** Roll rate, in radians per tick. */
    protected float rollSpeed;

    /** Replaces the linear fade envelope with a smoothstep ease. */
    protected boolean easedFade;

    protected SoftPuffParticle(ClientLevel level, double x, double y, double z,
                               TextureAtlasSprite sprite, float fadeIn, float fadeOut, float growth) {
        super(level, x, y, z, sprite);
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.growth = growth;
        // Starts clear; extract() sets the real alpha from the envelope before each draw.
        this.alpha = 0.0F;
        this.hasPhysics = false;
        // Always in [0, LIGHT_TICKS), so every puff re-reads light exactly once per LIGHT_TICKS
        // ticks.
        this.lightPhase = level.getRandom().nextInt(LIGHT_TICKS);
    }

    @Override
    public @NotNull Layer getLayer() {
        return SoftParticles.mistLayer();
    }

    @Override
    public void tick() {
        super.tick();
        this.oRoll = this.roll;
        this.roll += this.rollSpeed;
        // Re-read the cached light only on this particle's own beat, so a group of puffs that were spawned
        // a tick or two apart does not all change shade on the same frame.
        if (this.light != UNREAD && (this.age + this.lightPhase) % LIGHT_TICKS == 0) {
            this.light = super.getLightCoords(0.0F);
        }
    }

    @Override
    protected int getLightCoords(float partialTickTime) {
        // Read the light once, on first need, then reuse it; tick() refreshes it periodically.
        if (this.light == UNREAD) {
            this.light = super.getLightCoords(partialTickTime);
        }
        return this.light;
    }

    /** Normalized age, clamped: the envelope breaks if it keeps climbing past 1. */
    protected float lifeFraction(float partialTickTime) {
        // Example: age 20, partial tick 0.5, lifetime 41 gives 0.5.
        return Mth.clamp((this.age + partialTickTime) / this.lifetime, 0.0F, 1.0F);
    }

    @Override
    public float getQuadSize(float partialTickTime) {
        // Grows linearly from startSize to startSize * (1 + growth) at end of life.
        return this.startSize * (1.0F + this.growth * lifeFraction(partialTickTime));
    }

    @Override
    public void extract(@NotNull QuadParticleRenderState state, @NotNull Camera camera, float partialTickTime) {
        float life = lifeFraction(partialTickTime);
        float fade = fade(life, this.fadeIn, this.fadeOut);
        if (this.easedFade) {
            // Smoothstep keeps 0 and 1 fixed and fade is already clamped, so alpha stays within
            // [0, peakAlpha].
            fade = fade * fade * (3.0F - 2.0F * fade);
        }
        this.alpha = this.peakAlpha * fade;
        super.extract(state, camera, partialTickTime);
    }

    /** Trapezoid envelope: ramps up over {@code fadeIn} of the life, holds, then fades over {@code fadeOut}. */
    static float fade(float life, float fadeIn, float fadeOut) {
        // Example with fadeIn 0.1, fadeOut 0.6: life 0.05 gives 0.5, life 0.1 to 0.4 holds at 1,
        // life 0.7 gives 0.5.
        return Mth.clamp(Math.min(life / fadeIn, (1.0F - life) / fadeOut), 0.0F, 1.0F);
    }
}
