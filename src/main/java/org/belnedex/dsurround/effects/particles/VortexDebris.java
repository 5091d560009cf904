package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.belnedex.dsurround.effects.actors.VortexPath;

/** A fragment torn from the ground that the storm spirals up into the sky: a
 * {@link TerrainParticle} of the block it came from, carried on a funnel orbit
 * inside the funnel wall until it reaches its own release height, then flung
 * out along the orbit's tangent and left to fall under gravity.
 * <p>
 * Some debris is instead a larger shard ({@link #scrap}): the caller decides
 * which fragments it should be, and this particle draws it with a
 * {@link #SCRAP_SCALE} larger quad and a randomized sub-patch of the sprite. */
public class VortexDebris extends TerrainParticle {

    // Fraction of the funnel's radius at the current height that debris
    // orbits at, keeping it inside the funnel wall.
    private static final float INSIDE = 0.7f;

    // Range of the per-tick climb rate.
    private static final float MIN_RISE = 0.08f;
    private static final float MAX_RISE = 0.18f;

    // Each piece of debris has its own randomized release height, between 30%
    // and 100% of Math.min(MAX_RELEASE * totalHeight, MAX_RELEASE_BLOCKS).
    private static final float MAX_RELEASE = 0.7f;
    private static final float MAX_RELEASE_BLOCKS = 14;

    // Horizontal speed of the throw along the orbit's tangent at release, and
    // the extra ticks of lifetime left for falling afterwards.
    private static final double THROW = 0.25;
    private static final int FALL_TICKS = 60;

    // Quad scale and sprite sub-patch size used for scrap debris.
    private static final float SCRAP_SCALE = 3.5f;
    private static final float SCRAP_TEXTURE = 0.5f;

    private final FunnelOrbit orbit;

    private final float rise;

    private final float release;

    private boolean thrown;

    private final boolean scrap;
    private final float scrapU, scrapV;

    /**
     * Factory for the constructor; the caller chooses which pieces are scrap.
     */
    public static Particle create(final ClientLevel level, final VortexPath path, final int vortexAge, final double groundY, final BlockState state, final BlockPos pos, final boolean scrap) {
        return new VortexDebris(level, path, vortexAge, groundY, state, pos, scrap);
    }

    protected VortexDebris(final ClientLevel level, final VortexPath path, final int vortexAge, final double groundY, final BlockState state, final BlockPos pos, final boolean scrap) {

        // Spawns at the funnel's centre at ground level. The first tick's position delta carries
        // it out onto its orbit.
        super(level, path.x(vortexAge), groundY, path.z(vortexAge), 0, 0, 0, state, pos);

        final RandomSource random = level.getRandom();

        // Starts at ground level at a random angle, inside the funnel's base radius.
        this.orbit = new FunnelOrbit(
                path,
                vortexAge,
                groundY,
                0,
                random.nextFloat() * Mth.TWO_PI,
            path.radius(0) * INSIDE);

        this.rise = Mth.lerp(random.nextFloat(), MIN_RISE, MAX_RISE);
        // Example: a 30-block funnel gives min(21, 14) = 14, so release falls between 4.2 and 14
        // blocks above the orbit's start.
        this.release = Math.min(path.height()*MAX_RELEASE, MAX_RELEASE_BLOCKS) * (0.3f + (random.nextFloat() * 0.7f));

        // Enough ticks to climb to the release height, plus time to fall. Example: release 14 at
        // rise 0.1 gives 140 + 60 = 200 ticks.
        this.lifetime = Mth.ceil(this.release/this.rise) + FALL_TICKS;

        // Moved by the orbit's position delta each tick; switches over to
        // gravity/physics once it's released.
        this.hasPhysics = false;
        this.gravity = 0f;
        // Undamped velocity, so each tick's delta lands exactly on the orbit position.
        this.friction = 1f;

        this.zd = this.yd = this.xd = 0;

        // Scrap debris uses its own UV patch and scale - see getU0/etc.
        this.scrap = scrap;
        // The offset stays below 0.5, so offset + SCRAP_TEXTURE stays under 1 and the patch fits
        // within the sprite.
        this.scrapU = random.nextFloat() * SCRAP_TEXTURE;
        this.scrapV = random.nextFloat() * SCRAP_TEXTURE;
        if (scrap) {
            this.quadSize *= SCRAP_SCALE;
        }
    }

    // Scrap debris samples a SCRAP_TEXTURE-sized patch of the sprite starting
    // at its random offset instead of TerrainParticle's own UVs.
    @Override
    protected float getU0() {
        return this.scrap ? this.sprite.getU(this.scrapU) : super.getU0();
    }

    @Override
    protected float getU1() {
        return this.scrap ? this.sprite.getU(this.scrapU + SCRAP_TEXTURE) : super.getU1();
    }

    @Override
    protected float getV0() {
        return this.scrap ? this.sprite.getV(this.scrapV) : super.getV0();
    }

    @Override
    protected float getV1() {
        return this.scrap ? this.sprite.getV(this.scrapV + SCRAP_TEXTURE) : super.getV1();
    }

    @Override
    public void tick() {

        // After the throw this block is skipped and super.tick() applies gravity and friction to
        // the stored velocity.
        if (!this.thrown) {
            this.orbit.climb(this.rise);
            this.orbit.around(this.orbit.path().radius(this.orbit.height()) * INSIDE);

            // Checked only while climbing, so the release happens exactly once.
            if (this.orbit.height() >= this.release) {
                this.thrown = true;
                this.hasPhysics = true;
                this.gravity = 1f;
                this.friction = 0.98f;

                // Flung out along the orbit's current tangent at release.
                final float tangent = this.orbit.tangent();
                this.xd = Mth.cos(tangent) * THROW;
                this.zd = Mth.sin(tangent) * THROW;
                // Vertical speed starts at zero, so the piece falls from rest at the release
                // height.
                this.yd = 0;
            } else {
                // Still riding the funnel: velocity is the delta to the
                // orbit's next position.
                this.xd = this.orbit.x(this.age + 1) - this.x;
                this.yd = this.orbit.y() - this.y;
                this.zd = this.orbit.z(this.age + 1) - this.z;
            }
        }

        super.tick();
    }
}
