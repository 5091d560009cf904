package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.belnedex.dsurround.effects.actors.VortexPath;

/**
 * One puff of a waterspout's mist. A funnel puff orbits the funnel wall at some height, climbing it while swaying with it;
 * a spray puff starts low on the wall at the foot and flares outward as it climbs.
 */
public class WaterspoutMist extends SoftPuffParticle {

    private static final float FADE_IN = 0.25f;
    private static final float FADE_OUT = 0.5f;

    // A funnel puff grows a little, a spray puff much more.
    private static final float FUNNEL_GROWTH = 0.6f;
    private static final float SPRAY_GROWTH = 2f;

    // Fraction of the strength each kind tops out at.
    private static final float FUNNEL_ALPHA = 0.5f;
    private static final float SPRAY_ALPHA = 0.4f;

    // A funnel puff is a faintly blue gray; a spray puff is white.
    private static final float FUNNEL_SHADE = 0.92f;
    private static final float FUNNEL_BLUE = 0.97f;
    private static final float SPRAY_SHADE = 1f;

    // How high each climbs per tick; a spray puff also flares outward while it climbs.
    private static final float FUNNEL_RISE = 0.08f;
    private static final float SPRAY_RISE = 0.06f;
    private static final float SPRAY_SPREAD = 0.09f;

    private final FunnelOrbit orbit;
    private final boolean spray;
    private final float rise;

    public static Particle create(final ClientLevel level, final VortexPath path, final int vortexAge, final double footY, final float strength, final boolean spray, final float upShare) {
        return new WaterspoutMist(level, path, vortexAge, footY, strength, spray, upShare);
    }

    protected WaterspoutMist(final ClientLevel level, final VortexPath path, final int vortexAge, final double footY, final float strength, final boolean spray, final float upShare) {
        super(
                level, 
                path.x(vortexAge), 
                footY, 
                path.z(vortexAge), 
                DSurroundParticleSprites.WATERFALL_MIST.get(level.getRandom()), 
                FADE_IN, 
                FADE_OUT, 
                spray ? SPRAY_GROWTH : FUNNEL_GROWTH
        );

        final RandomSource random = level.getRandom();
        this.spray = spray;

        final var phase = random.nextFloat() * Mth.TWO_PI;
        final float height;
        final float radius;
        final float shade;

        if (spray) {
            // Starts low on the wall at the foot, then flares outward.
            height = random.nextFloat() * 0.3f;
            // Half to one and a half times the base rate: 0.03 to 0.09 per tick.
            this.rise = SPRAY_RISE * (0.5f + random.nextFloat());
            // Radius is taken at the foot even though height may be up to 0.3.
            radius = path.radius(0f);
            this.lifetime = 30 + random.nextInt(20);
            this.quadSize = 0.5f + random.nextFloat() * 0.3f;
            this.startSize = this.quadSize;
            this.peakAlpha = SPRAY_ALPHA * strength;
            shade = SPRAY_SHADE;
        } else {
            // Cling to the funnel at this height, climbing and swaying with it.
            height = upShare * path.height();
            // Half to one and a half times the base rate: 0.04 to 0.12 per tick.
            this.rise = FUNNEL_RISE * (0.5f + random.nextFloat());
            // Between 20% and 100% of the wall radius at this height, so funnel puffs fill the
            // inside as well as the rim.
            radius = path.radius(height) * (0.2f + random.nextFloat() * 0.8f);
            this.lifetime = 40 + random.nextInt(20);
            this.quadSize = 1f + random.nextFloat() * 0.5f;
            // Scales with upShare: at 0.5 a puff is twice its foot size.
            this.quadSize *= 1f + upShare * 2f;  // grow bigger with height
            this.startSize = this.quadSize;
            this.peakAlpha = FUNNEL_ALPHA * strength;
            shade = FUNNEL_SHADE;
        }

        this.gCol = shade;
        this.rCol = shade;
        this.bCol = spray ? shade : FUNNEL_BLUE;

        // Zero gravity keeps the steering velocity set in tick from being pulled down.
        this.gravity = 0f;
        this.friction = 1f;

        // oRoll matches roll so the first frame shows no spin from zero.
        this.roll = this.oRoll = random.nextFloat() * Mth.TWO_PI;
        this.rollSpeed = (random.nextFloat() - 0.5f) * 0.15f;

        this.orbit = new FunnelOrbit(path, vortexAge, footY, height, phase, radius);

        // Previous position is set equal to the start so the first frame does not interpolate from
        // the funnel centre at the foot, where super placed it.
        this.setPos(this.orbit.x(0), this.orbit.y(), this.orbit.z(0));
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
    }

    @Override
    public void tick() {
        this.orbit.climb(this.rise);      // both kinds climb the funnel
        // A spray puff asks for 0.09 more than its current radius every tick, so over a 30-tick
        // life it ends about 2.7 wider.
        this.orbit.around(this.spray ? (this.orbit.radius() + SPRAY_SPREAD) : this.orbit.radius());       // a spray puff keeps flaring out
        // Velocity is the gap to the orbit's next-tick point, so super.tick's move lands exactly
        // on the swaying funnel.
        this.xd = this.orbit.x(this.age + 1) - this.x;    // steer so the integrated motion stays on the sway
        this.yd = this.orbit.y() - this.y;
        this.zd = this.orbit.z(this.age + 1) - this.z;
        super.tick();
    }
}
