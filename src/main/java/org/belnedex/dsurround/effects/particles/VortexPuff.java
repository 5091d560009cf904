package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.belnedex.dsurround.effects.actors.VortexPath;

/** A soft, low-opacity dust puff within the funnel, tinted from a given color
 * that is pulled toward grey and dimmed, fading in and out and growing as it
 * rises along a funnel orbit. A separate {@code skirt} kind stays low near the
 * funnel's base, drifting slowly outward as it rises. */
public class VortexPuff extends SoftPuffParticle {
    private static final float FADE_IN = 0.15f;
    private static final float FADE_OUT = 0.5f;

    private static final float GROWTH = 2.0f;

    // Skirt puffs grow less than the funnel puffs.
    private static final float SKIRT_GROWTH = 1.5f;
    private static final float SKIRT_ALPHA = 0.25f;
    private static final float SKIRT_RISE = 0.03f;
    // Per-tick outward drift of a skirt puff's orbit radius.
    private static final float SKIRT_SPREAD = 0.05f;

    private static final float FUNNEL_ALPHA = 0.3f;

    private final FunnelOrbit orbit;
    private final boolean skirt;
    private final float rise;

    public static Particle create(final ClientLevel level, final VortexPath path, final int vortexAge, final double groundY, final int color, final float shade, final float grey, final float strength, final boolean skirt) {
        return new VortexPuff(level, path, vortexAge, groundY, color, shade, grey, strength, skirt);
    }

    protected VortexPuff(final ClientLevel level,
                         final VortexPath path,
                         final int vortexAge,
                         final double groundY,
                         final int color,
                         final float shade,
                         final float grey,
                         final float strength,
                         final boolean skirt) {
        // The particle is placed at the funnel's centre here and moved onto its orbit below.
        super(
            level,
            path.x(vortexAge),
            groundY,
            path.z(vortexAge),
            DSurroundParticleSprites.DUST.get(level.getRandom()),
            FADE_IN,
            FADE_OUT,
            skirt ? SKIRT_GROWTH : GROWTH);

        final RandomSource random = level.getRandom();

        this.skirt = skirt;

        float height;
        final float startRadius;
        final float startAngle = random.nextFloat() * Mth.TWO_PI;

        if (skirt) {
            // Starts near the ground at the funnel's base radius and rises slowly.
            this.rise = SKIRT_RISE * (0.5f + random.nextFloat());
            height = random.nextFloat() * 0.3f;
            startRadius = path.radius(0f);

            // Skirt puffs live 30-49 ticks.
            this.lifetime = 30 + random.nextInt(20);

            this.startSize = 0.45f + random.nextFloat() * 0.2f;
            this.peakAlpha = SKIRT_ALPHA * strength;
        } else {
            // Climbs from near the ground to 70-100% of the funnel height over its lifetime.
            height = random.nextFloat() * 0.5f;
            // Example: a 30-block funnel with factor 0.85 and start height 0.2 gives 25.5 - 0.2 =
            // 25.3 blocks to travel.
            final float travel = path.height() * (0.7f + random.nextFloat() * 0.3f) - height;
            this.lifetime = 40 + random.nextInt(40);
            // Spreads the climb evenly over the lifetime, so the puff reaches its top height as it
            // expires. Example: 25.3 over 50 ticks is about 0.51 per tick.
            this.rise = travel / this.lifetime;
            startRadius = path.radius(height);

            this.startSize = 0.3f + random.nextFloat() * 0.2f;
            this.peakAlpha = FUNNEL_ALPHA * strength;
        }

        this.quadSize = this.startSize;

        // Pull the color toward its own average brightness, then dim it.
        final float r = ((color >> 16) & 0xFF) / 255f;
        final float g = ((color >> 8) & 0xFF) / 255f;
        final float b = (color & 0xFF) / 255f;
        final float luma = (r + g + b) / 3f;
        // grey 0 keeps the channel and grey 1 gives full grey. Example: 0xFF8000 with grey 0.5
        // gives r 0.75, g 0.5, b 0.25 before shade.
        this.rCol = Mth.lerp(grey, r, luma) * shade;
        this.gCol = Mth.lerp(grey, g, luma) * shade;
        this.bCol = Mth.lerp(grey, b, luma) * shade;

        this.gravity = 0;
        // Undamped, so the delta set in tick() lands exactly on the orbit.
        this.friction = 1f;

        this.roll = this.oRoll = random.nextFloat() * Mth.TWO_PI;
        this.rollSpeed = (random.nextFloat() - 0.5f) * 0.2f;

        this.orbit = new FunnelOrbit(path, vortexAge, groundY, height, startAngle, startRadius);

        // Place the particle at the orbit's starting position.
        this.setPos(this.orbit.x(0), this.orbit.y(), this.orbit.z(0));
        // Matching previous and current positions avoids an interpolated streak from the centre on
        // the first frame.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
    }

    @Override
    public void tick() {
        this.orbit.climb(this.rise);
        // Skirt radius grows by SKIRT_SPREAD from its own value each tick, adding 2 blocks over 40
        // ticks. Funnel puffs follow the funnel radius at their current height.
        this.orbit.around(this.skirt ? this.orbit.radius() + SKIRT_SPREAD : this.orbit.path().radius(this.orbit.height()));

        // Velocity is the delta to the orbit's next position, read by super.tick().
        this.xd = this.orbit.x(this.age+1) - this.x;
        this.yd = this.orbit.y() - this.y;
        this.zd = this.orbit.z(this.age+1) - this.z;

        super.tick();
    }
}
