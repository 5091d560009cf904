package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.belnedex.dsurround.effects.actors.VortexPath;

/**
 * A lick of flame in a firespout, carried around and up the vortex on a {@link FunnelOrbit}.
 * <p>
 * Uses the shared {@link FlameTongue} palette and can cast a point light of its own.
 */
public class FirespoutFlame extends FlameTongue {

    private static final float MIN_SCALE = 3.0f;
    private static final float MAX_SCALE = 5.0f;

    /* Fraction of the column a lick rises before it dies: not all the way to the pinnacle. */
    private static final float MAX_CLIMB = 0.75f;

    private static final float LIGHT_BRIGHTNESS = 0.6f;
    private static final float LIGHT_RADIUS = 8.0f;

    private final FunnelOrbit orbit;
    private final float rise;

    public static Particle create(final ClientLevel level, final VortexPath path, final int vortexAge, final double footY, final boolean carriesLight) {
        return new FirespoutFlame(level, path, vortexAge, footY, carriesLight);
    }

    protected FirespoutFlame(final ClientLevel level, final VortexPath path, final int vortexAge, final double footY, final boolean carriesLight) {
        // The spawn point is only the vortex axis at footY. The position is replaced by the
        // orbit's starting point below.
        super(level, path.x(vortexAge), footY, path.z(vortexAge),
                0.0D, 0.0D, 0.0D, Mth.lerp(level.getRandom().nextFloat(), MIN_SCALE, MAX_SCALE), carriesLight, FIRE);

        final RandomSource random = level.getRandom();
        final float startAngle = random.nextFloat() * (Mth.PI * 2.0f);
        final float launchHeight = random.nextFloat() * 0.5f;
        this.lifetime = 20 + random.nextInt(16);

        /* Per-tick climb so the lick reaches a random share of MAX_CLIMB by the end of its life. */
        this.rise = (path.height() * MAX_CLIMB * (0.4f + random.nextFloat() * 0.6f) - launchHeight) / this.lifetime;
        this.orbit = new FunnelOrbit(path, vortexAge, footY, launchHeight, startAngle, path.radius(launchHeight) * (0.5f + random.nextFloat() * 0.5f));

        // No gravity and no friction, so the velocity set in tick() is the orbit step and is not
        // bent or damped by the base motion.
        this.gravity = 0.0f;
        this.friction = 1.0f;
        this.setPos(this.orbit.x(0), this.orbit.y(), this.orbit.z(0));
        // Old equals current, so the first frame interpolates from the orbit start rather than
        // from the spawn point.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
    }

    @Override
    public void tick() {
        this.orbit.climb(this.rise);
        /*
         * The orbit never shrinks below half the funnel's radius at the current height.
         */
        this.orbit.around(Math.max(this.orbit.radius(), this.orbit.path().radius(this.orbit.height()) * 0.5f));
        // Velocity is the step to the orbit's point for the next tick (age + 1).
        // FlameTongue.tick() then adds wind on top before moving.
        this.xd = this.orbit.x(this.age + 1) - this.x;
        this.yd = this.orbit.y() - this.y;
        this.zd = this.orbit.z(this.age + 1) - this.z;

        super.tick();
    }


    /**
     * A dimmer but much wider light than a plain {@link FlameTongue}.
     */
    @Override
    protected void castLight(final float partialTick) {
        // The light sits at the interpolated position, so it tracks the drawn flame between ticks.
        PointLights.add(
                Mth.lerp(partialTick, this.xo, this.x), Mth.lerp(partialTick, this.yo, this.y), Mth.lerp(partialTick, this.zo, this.z),
                this.rCol, this.gCol, this.bCol,
                LIGHT_BRIGHTNESS * FlameTongue.LIGHT_STRENGTH * this.brightness(partialTick),
                LIGHT_RADIUS);
    }
}
