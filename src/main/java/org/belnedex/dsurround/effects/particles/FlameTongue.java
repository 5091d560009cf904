package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.NotNull;
import org.belnedex.dsurround.runtime.weather.SceneWind;
import org.belnedex.dsurround.runtime.weather.Shelter;

/**
 * A single rising, flickering tongue of flame. {@link SoftPuffParticle} supplies its billboard
 * motion and fade; over its life it is born hot yellow-white, cools to a warm orange, then sinks to
 * a dull ember before it dies. Drawn through the soft {@link SoftParticles#flameLayer() flame layer}.
 * <p>
 * Also the base of {@link FirespoutFlame}: the colour ramp is a {@link Palette} so soul fire
 * follows the same shape in blues rather than yellows.
 */
public class FlameTongue extends SoftPuffParticle {

    /* Quick to flare at birth, fading out over the second half of its short life. */
    private static final float FADE_IN = 0.10f;
    /**
     * The fade-in and fade-out shares and GROWTH are handed to SoftPuffParticle, which applies
     * them.
     */
    private static final float FADE_OUT = 0.50f;
    /* Size change over its life, handed to SoftPuffParticle. */
    private static final float GROWTH = -0.6f;

    /**
     * The breakpoint of the three-stop ramp, as a fraction of life.
     */
    private static final float WARM_AT = 0.4f;

    /* Negative gravity: the tongue rises. */
    static final float BUOYANCY = -0.4f;
    private static final float DRAG = 0.96f;

    /* Slight size wobble over time. */
    private static final float FLICKER = 0.18f;
    private static final float FLICKER_RATE = 1.3f;

    /* Drawn at full brightness regardless of the surrounding light. */
    private static final int FULL_BRIGHT = 0xF000F0;

    /* Strength and base radius of the point light a tongue can cast. */
    static final float LIGHT_STRENGTH = 0.2f;
    static final float LIGHT_RADIUS = 3.5f;

    /* The three colour stops: hot at birth, then warm, then cool. */
    public record Palette(float[] hot, float[] warm, float[] cool) {
    }

    /**
     * Used by create() and by the single-argument colorAt().
     */
    public static final Palette FIRE = new Palette(
            new float[]{1.0f, 0.95f, 0.70f},
            new float[]{1.0f, 0.55f, 0.12f},
            new float[]{0.75f, 0.15f, 0.04f});

    /* Soul fire: near-white at birth, cooling to a saturated blue rather than reddening. */
    public static final Palette SOUL = new Palette(
            new float[]{0.80f, 1.00f, 1.00f},
            new float[]{0.25f, 0.85f, 1.00f},
            new float[]{0.08f, 0.30f, 0.85f});

    private final float flickerPhase;
    /* How exposed to the wind the tongue was where it spawned. */
    private final float windExposure;
    private final Palette palette;
    protected final boolean carriesLight;
    private final float lightRadius;

    public static Particle create(final ClientLevel level,
                                  final double x,
                                  final double y,
                                  final double z,
                                  final double xd,
                                  final double yd,
                                  final double zd,
                                  final float scale,
                                  final boolean carriesLight) {
        return new FlameTongue(level, x, y, z, xd, yd, zd, scale, carriesLight, FIRE);
    }

    protected FlameTongue(final ClientLevel level,
                          final double x,
                          final double y,
                          final double z,
                          final double xd,
                          final double yd,
                          final double zd,
                          final float scale,
                          final boolean carriesLight,
                          final Palette palette) {
        super(level, x, y, z, DSurroundParticleSprites.WATERFALL_MIST.get(level.getRandom()), FADE_IN, FADE_OUT, GROWTH);
        final RandomSource random = level.getRandom();
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        /* Short-lived. */
        this.lifetime = 10 + random.nextInt(9);
        // The base size is 0.12..0.20 times scale. FirespoutFlame passes scale 3..5, giving
        // 0.36..1.0.
        this.startSize = (0.12f + random.nextFloat() * 0.08f) * scale;
        this.quadSize = this.startSize;
        // peakAlpha is 0.6..0.9. brightness() divides by it to get the fade as a 0..1 fraction.
        this.peakAlpha = 0.6f + random.nextFloat() * 0.3f;
        this.rollSpeed = (random.nextFloat() - 0.5f) * 0.2f;
        // Roll and old roll start equal, so the first frame shows no spin jump.
        this.roll = this.oRoll = random.nextFloat() * Mth.PI * 2.0f;
        this.friction = DRAG;
        this.gravity = BUOYANCY;
        this.flickerPhase = random.nextFloat() * Mth.PI * 2.0f;
        this.windExposure = Shelter.exposure(level, BlockPos.containing(x, y, z));
        this.carriesLight = carriesLight;
        // The light reach grows with the tongue: 3.5 times scale.
        this.lightRadius = LIGHT_RADIUS * scale;
        this.palette = palette;
        // The colour is set from the hot stop so it is valid before the first extract().
        this.setColor(palette.hot());
    }

    /**
     * Components are copied out, so the scratch array returned by colorAt() can be overwritten
     * afterwards. Arrays need at least three entries.
     */
    private void setColor(final float[] color) {
        this.rCol = color[0];
        this.gCol = color[1];
        this.bCol = color[2];
    }

    @Override
    @NotNull
    public Layer getLayer() {
        return SoftParticles.flameLayer();
    }

    @Override
    public void tick() {
        /* Wind is added on top of the current velocity, scaled by how exposed the tongue is. */
        this.xd += SceneWind.push(SceneWind.x(this.x, this.z), this.windExposure, this.friction);
        this.zd += SceneWind.push(SceneWind.z(this.x, this.z), this.windExposure, this.friction);
        super.tick();
    }

    @Override
    public float getQuadSize(final float partialTick) {
        // The flicker scales size by 1 ± 0.18, so between 0.82 and 1.18.
        final float flicker = 1.0f + FLICKER * Mth.sin((this.age + partialTick) * FLICKER_RATE + this.flickerPhase);
        return super.getQuadSize(partialTick) * flicker;
    }

    @Override
    protected int getLightCoords(final float partialTick) {
        return FULL_BRIGHT;
    }

    /*
     * Step the ramp before super reads rCol, then cast the point light after the render.
     */
    @Override
    public void extract(@NotNull final QuadParticleRenderState state, @NotNull final Camera camera, final float partialTick) {
        this.setColor(colorAt(this.lifeFraction(partialTick), this.palette));
        super.extract(state, camera, partialTick);
        // The peakAlpha check keeps brightness() from dividing by zero.
        if (this.carriesLight && this.peakAlpha > 0.0f && PointLights.flameLightsOn())
            this.castLight(partialTick);
    }

    /**
     * How bright this lick is: its fade relative to its peak alpha, times the current flicker
     * (its flickered size against its unflickered size).
     */
    protected float brightness(final float partialTick) {
        // The flickered size over the plain SoftPuffParticle size isolates the flicker factor. The
        // floor avoids dividing by zero when the plain size reaches 0.
        final float flicker = this.getQuadSize(partialTick) / Math.max(super.getQuadSize(partialTick), 1.0e-4f);
        return this.alpha / this.peakAlpha * flicker;
    }

    protected void castLight(final float partialTick) {
        PointLights.add(
                Mth.lerp(partialTick, this.xo, this.x), Mth.lerp(partialTick, this.yo, this.y), Mth.lerp(partialTick, this.zo, this.z),
                this.rCol, this.gCol, this.bCol,
                LIGHT_STRENGTH * this.brightness(partialTick),
                this.lightRadius);
    }

    static float[] colorAt(final float life) {
        return colorAt(life, FIRE);
    }

    /**
     * Three-stop ramp: hot to warm before {@code WARM_AT}, warm to cool after it.
     */
    static float[] colorAt(final float life, final Palette palette) {
        final float[] from;
        final float[] to;
        final float t;
        if (life < FlameTongue.WARM_AT) {
            from = palette.hot();
            to = palette.warm();
            t = life / FlameTongue.WARM_AT;
        } else {
            from = palette.warm();
            to = palette.cool();
            t = (life - FlameTongue.WARM_AT) / (1.0f - FlameTongue.WARM_AT);
        }
        // Clamping keeps life values outside 0..1 on the end stops instead of extrapolating.
        final float c = Mth.clamp(t, 0.0f, 1.0f);
        for (int i = 0; i < 3; i++)
            COLOR[i] = Mth.lerp(c, from[i], to[i]);
        // Returns the shared scratch array, valid only until the next call.
        return COLOR;
    }

    /* Scratch reused across calls. */
    private static final float[] COLOR = new float[3];
}
