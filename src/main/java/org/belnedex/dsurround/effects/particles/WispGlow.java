package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.NotNull;

/**
 * A firefly glow. Two flavours come from the same machinery:
 *
 * <ul>
 *   <li>a light follows a target that is set from elsewhere, drawing a soft halo and a whiter core and handing
 *   each frame's light to {@link PointLights}; it fades out and goes once its target stops updating;</li>
 *   <li>a mote drifts slowly upward and fades out over a short life.</li>
 * </ul>
 */
public class WispGlow extends SingleQuadParticle {
    // The halo: a wide soft bloom in the glow's colour.
    private static final float HALO_SIZE = 0.6f;
    private static final float HALO_ALPHA = 0.45f;

    // The bright core shifts the colour toward white.
    private static final float CORE_SIZE = 0.09f;
    private static final float CORE_ALPHA = 0.95f;
    private static final float CORE_WHITE = 0.6f;

    private static final float MOTE_SIZE = 0.12f;
    private static final float MOTE_ALPHA = 0.5f;

    // The point light a lit glow adds.
    private static final float LIGHT_STRENGTH = 0.3f;
    private static final float LIGHT_RADIUS = 4.0f;

    // How quickly the glow settles onto its target — ease-out, so it cannot overshoot.
    private static final float FOLLOW = 0.3f;

    // A light whose target stops updating fades out rather than vanishing.
    private static final int STALE_TICKS = 20;
    private static final float MIN_VISIBLE = 0.004f;

    /**
     * Packs full block light and full sky light, so the glow ignores world lighting.
     */
    private static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    /** Where a glow sits, and how bright it is there. */
    public record Target(double x, double y, double z, float brightness) { }

    private final boolean mote;
    private final float red;
    private final float green;
    private final float blue;
    /**
     * moveTo may write this from another thread.
     */
    private volatile Target target;
    private Target followed;
    private int stale;
    private float brightness;
    private float lastBrightness;

    public static WispGlow light(final ClientLevel level, final Target start, final float red, final float green, final float blue) {
        return new WispGlow(level, start, red, green, blue, false);
    }

    public static WispGlow mote(final ClientLevel level, final double x, final double y, final double z, final float brightness, final float red, final float green, final float blue) {
        return new WispGlow(level, new Target(x, y, z, brightness), red, green, blue, true);
    }

    private WispGlow(final ClientLevel level, final Target start, final float red, final float green, final float blue, final boolean mote) {
        super(level, start.x(), start.y(), start.z(), DSurroundParticleSprites.FIREFLY_GLOW.get(0, 1));
        this.mote = mote;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.target = start;
        this.followed = start;
        this.hasPhysics = false;
        this.gravity = 0;
        this.friction = 1;

        if (mote) {
            // Short-lived, starting at the given brightness.
            final RandomSource random = level.getRandom();
            this.lifetime = 20 + random.nextInt(20);
            this.brightness = start.brightness();
            this.lastBrightness = this.brightness;

            // A slow upward drift with a slight sideways scatter.
            this.xd = (random.nextFloat() - 0.5f) * 0.01f;
            // Rises 0.01 to 0.02 per tick, drifting sideways at most 0.005.
            this.yd = 0.01 + random.nextFloat() * 0.01;
            this.zd = (random.nextFloat() - 0.5f) * 0.01f;
        } else
            // A light lives until its target goes stale and it has faded out.
            this.lifetime = Integer.MAX_VALUE;
    }

    /** @param target Where to steer; may be set from another thread. */
    public void moveTo(final Target target) {
        this.target = target;
    }

    @Override
    public void tick() {
        // Kept for both kinds so extract can interpolate brightness between ticks.
        this.lastBrightness = this.brightness;

        if (this.mote) {
            // Fades linearly over its life.
            this.brightness = this.followed.brightness() * (1f - (float) this.age / this.lifetime);
            super.tick();
            return;
        }

        // This branch skips super.tick, so it keeps the previous position and the age itself.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Read the volatile target once so the whole tick works from one consistent value.
        var target = this.target;

        // Updates are detected by identity, so only a new Target object resets staleness; passing
        // the same instance again counts as stale.
        if (target != this.followed) {
            this.followed = target;
            this.stale = 0;
        } else if (++this.stale > STALE_TICKS) {
            target = new Target(target.x(), target.y(), target.z(), 0f);

            if (this.brightness < MIN_VISIBLE) {
                this.remove();
                return;
            }
        }

        // Brightness closes 30% of the remaining gap per tick, so it never overshoots. Position is
        // taken directly from the target.
        this.brightness += (target.brightness() - this.brightness) * FOLLOW;

        this.setPos(target.x(), target.y(), target.z());
        this.age++;
    }

    @Override
    public void extract(@NotNull final QuadParticleRenderState state, @NotNull final Camera camera, final float partialTicks) {
        final var brightness = Mth.lerp(partialTicks, this.lastBrightness, this.brightness);

        // Nearly invisible glows draw nothing and add no point light.
        if (brightness < MIN_VISIBLE)
            return;

        if (this.mote) {
            this.draw(state, camera, partialTicks, MOTE_SIZE, MOTE_ALPHA * brightness, 0f);
            return;
        }

        this.draw(state, camera, partialTicks, HALO_SIZE, HALO_ALPHA * brightness, 0f);
        this.draw(state, camera, partialTicks, CORE_SIZE, CORE_ALPHA * brightness, CORE_WHITE);

        if (PointLights.fireflyLightsOn())
            PointLights.add(
                    Mth.lerp(partialTicks, this.xo, this.x),
                    Mth.lerp(partialTicks, this.yo, this.y),
                    Mth.lerp(partialTicks, this.zo, this.z),
                    this.red, this.green, this.blue,
                    LIGHT_STRENGTH * brightness,
                    LIGHT_RADIUS
            );
    }

    /**
     * Each call sets size, alpha and colour afresh, so the halo settings never carry into the
     * core.
     */
    private void draw(final QuadParticleRenderState state, final Camera camera, final float partialTicks, final float size, final float alpha, final float white) {
        // quadSize is a half-width, so halving gives a quad size wide.
        this.quadSize = size / 2f;
        this.alpha = alpha;
        // Blends toward white: with white 0.6, a channel of 0.5 becomes 0.8.
        this.setColor(Mth.lerp(white, this.red, 1f), Mth.lerp(white, this.green, 1f), Mth.lerp(white, this.blue, 1f));
        super.extract(state, camera, partialTicks);
    }

    @Override
    protected int getLightCoords(final float partialTick) {
        return FULL_BRIGHT;
    }

    @Override
    @NotNull
    public Layer getLayer() {
        return FireflyParticle.LAYER;
    }
}
