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
 * A hot speck of flame thrown out with a given velocity: it arcs under gravity, drifts with the
 * wind, and burns out. Drawn as a streak along its motion.
 * <p>
 * Drawn through the soft {@link SoftParticles#flameLayer() flame layer}.
 */
public class FlameSpark extends SingleQuadParticle {

    /* The spark cools hot yellow-white -> warm orange -> dull ember before it dies. */
    private static final float[] HOT = {1.0f, 0.9f, 0.55f};
    private static final float[] WARM = {1.0f, 0.5f, 0.1f};
    private static final float[] COOL = {0.6f, 0.12f, 0.03f};
    /**
     * Hot to warm over the first 35% of life, then warm to cool over the remaining 65%.
     */
    private static final float WARM_AT = 0.35f;

    private static final float WEIGHT = 0.35f;
    /* Light air drag - the spark keeps most of the velocity it was thrown with. */
    private static final float DRAG = 0.97f;
    /* Half the width of the drawn streak. */
    private static final float HALF_WIDTH = 0.02f;
    private static final float STREAK = 2.5f;
    private static final float TWINKLE = 0.35f;
    private static final float TWINKLE_RATE = 2.1f;
    /* The last part of the spark's life the fade spans: it flies bright and dies quickly. */
    private static final float FADE_OUT = 0.40f;
    private static final int FULL_BRIGHT = 0xF000F0;

    private final float twinklePhase;
    private final float windExposure;

    public static Particle create(final ClientLevel level, final double x, final double y, final double z,
                                  final double xd, final double yd, final double zd) {
        return new FlameSpark(level, x, y, z, xd, yd, zd);
    }

    protected FlameSpark(final ClientLevel level, final double x, final double y, final double z,
                         final double xd, final double yd, final double zd) {
        super(level, x, y, z, DSurroundParticleSprites.WATERFALL_MIST.get(level.getRandom()));
        final RandomSource random = level.getRandom();
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.lifetime = 15 + random.nextInt(16);
        this.friction = DRAG;
        this.gravity = WEIGHT;
        // No block collision. The spark flies through terrain along its arc.
        this.hasPhysics = false;
        this.twinklePhase = random.nextFloat() * Mth.PI * 2.0f;
        // Exposure is sampled once at the spawn block and is not updated as the spark moves.
        this.windExposure = Shelter.exposure(level, BlockPos.containing(x, y, z));
        this.quadSize = 0.03f;
    }

    @Override
    @NotNull
    public Layer getLayer() {
        return SoftParticles.flameLayer();
    }

    @Override
    protected int getLightCoords(final float partialTick) {
        return FULL_BRIGHT;
    }

    @Override
    public void tick() {
        /* Wind is added on top of the current velocity, scaled by how exposed the spark is. */
        this.xd += SceneWind.push(SceneWind.x(this.x, this.z), this.windExposure, this.friction);
        this.zd += SceneWind.push(SceneWind.z(this.x, this.z), this.windExposure, this.friction);
        super.tick();
    }

    /*
     * Drawn as a streak from the previous to the current position instead of the inherited billboard.
     */
    @Override
    public void extract(@NotNull final QuadParticleRenderState state, @NotNull final Camera camera, final float partialTick) {
        // Clamped because age + partialTick can run past lifetime on the last frame.
        final float life = Mth.clamp((this.age + partialTick) / this.lifetime, 0.0f, 1.0f);
        // The twinkle swings between 1 - 0.35 = 0.65 and 1.0 of full alpha.
        final float twinkle = 1.0f - TWINKLE * (0.5f + 0.5f * Mth.sin((this.age + partialTick) * TWINKLE_RATE + this.twinklePhase));
        final float alpha = brightness(life) * twinkle;
        // Once fully faded, nothing is drawn, neither the streak nor the billboard.
        if (alpha <= 0.0f)
            return;

        Streaks.add(camera, partialTick,
                this.xo, this.yo, this.zo,
                this.x, this.y, this.z,
                STREAK, HALF_WIDTH, colorAt(life), alpha, this.getLightCoords(partialTick),
                this.getU0(), this.getU1(), this.getV0(), this.getV1());

        /* The inherited body is this particle's own billboard quad: zero its alpha so
         * only the streak shows. */
        this.setAlpha(0.0f);
        super.extract(state, camera, partialTick);
    }

    /**
     * Full brightness until the last {@code FADE_OUT} of its life, then a linear fade to nothing.
     */
    static float brightness(final float life) {
        // With FADE_OUT 0.4: life 0.6 gives 1.0, life 0.8 gives 0.5, and life 1.0 gives 0.
        return Mth.clamp((1.0f - life) / FADE_OUT, 0.0f, 1.0f);
    }

    /**
     * Returns the shared COLOR array, overwritten on every call. Read or copy it before calling
     * again. It is not for use from more than one thread.
     */
    static float[] colorAt(final float life) {
        final float[] from;
        final float[] to;
        final float t;
        if (life < WARM_AT) {
            from = HOT;
            to = WARM;
            t = life / WARM_AT;
        } else {
            from = WARM;
            to = COOL;
            t = (life - WARM_AT) / (1.0f - WARM_AT);
        }
        final float c = Mth.clamp(t, 0.0f, 1.0f);
        for (int i = 0; i < 3; i++)
            COLOR[i] = Mth.lerp(c, from[i], to[i]);
        return COLOR;
    }

    private static final float[] COLOR = new float[3];
}
