package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;
import org.jspecify.annotations.NonNull;
import org.belnedex.dsurround.lib.gui.ColorPalette;

/**
 * A strip of foam on a shore: it starts at the water's edge, runs out along a given direction and back again,
 * fading as it goes.
 */
public class ShoreFoam extends SingleQuadParticle {

    /**
     * The orientation that lays a particle flat on the water, before its random roll is applied.
     */
    private static final Quaternionf FLAT = new Quaternionf().rotateX((float) Math.toRadians(-90.0));

    /**
     * How high the foam rides above the ground it is on.
     */
    private static final double LIFT = 0.03;

    /**
     * The fraction of the remaining climb taken each tick - the smoothing that turns the steps of terrain it rides
     * over into a gradual rise and fall instead of hopping.
     */
    private static final double SETTLE = 0.2;

    /**
     * The foam stops advancing where the ground rises more than this far above where it started.
     */
    private static final double MAX_RISE = 0.5;

    /**
     * How far the biome water color is blended toward pure white.
     */
    private static final float WHITENESS = 0.9F;

    /**
     * Peak opacity.
     */
    private static final float PEAK_ALPHA = 0.8F;

    private final double startX;
    private final double startZ;
    private final double startY;
    private final double reachX;
    private final double reachZ;

    private final BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
    private final Quaternionf orientation;
    private float fade;

    /**
     * 1.0 leaves the reach uncapped until terrain blocks it.
     */
    private float furthest = 1.0F;
    private float along;

    public static Particle create(ClientLevel world, double x, double y, double z, double dx, double dz, double reach, int lifetime, float size) {
        return new ShoreFoam(world, x, y, z, dx, dz, reach, lifetime, size);
    }

    private ShoreFoam(ClientLevel world, double x, double y, double z, double dx, double dz, double reach, int lifetime, float size) {
        // The particle spawns lifted, while startY keeps the unlifted height for the MAX_RISE
        // test.
        super(world, x, y + LIFT, z, DSurroundParticleSprites.WATER_FOAM.get(world.getRandom()));

        this.startX = x;
        this.startZ = z;
        this.startY = y;
        this.reachX = dx * reach;
        this.reachZ = dz * reach;

        this.lifetime = lifetime;
        // The particle is moved only by setPos in tick.
        this.hasPhysics = false;
        this.gravity = 0F;
        this.zd = 0;
        this.yd = 0;
        this.xd = 0;

        final RandomSource rnd = world.getRandom();
        this.quadSize = (0.2F + rnd.nextFloat() * 0.2F) * size;
        // Invisible until the first tick sets fade.
        this.alpha = 0f;
        this.roll = this.oRoll = rnd.nextFloat() * Mth.TWO_PI;
        // FLAT is copied because JOML rotations change the quaternion they are called on; the roll
        // is baked in once here.
        this.orientation = new Quaternionf(FLAT).rotateZ(this.roll);

        // Biome water color blended mostly toward white
        final int biomeTint = world.getBiome(BlockPos.containing(x, y, z)).value().getWaterColor();
        final int color = ARGB.srgbLerp(WHITENESS, biomeTint, ColorPalette.MC_WHITE.getValue());

        this.rCol = ColorPalette.getRed(color) / 255f;
        this.gCol = ColorPalette.getGreen(color) / 255f;
        this.bCol = ColorPalette.getBlue(color) / 255f;
    }

    @Override
    public @NotNull Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void tick() {
        // Saved before the age check so extract interpolates from the last tick's position.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // Age is compared before it is incremented, so life runs over (0, 1]; at 1 both reach and
        // alpha are 0.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        final float life = (float) this.age / (float) this.lifetime;
        this.fade = alphaAt(life);

        // Follow the reach curve, capped at the furthest point the terrain has allowed so far.
        float share = Math.min(reachAt(life), this.furthest);

        double x = this.startX + this.reachX * share;
        double z = this.startZ + this.reachZ * share;
        double ground = groundAt(x, z);

        // Ground ahead rises more than MAX_RISE above the start, so fall back to last tick's
        // fraction and keep it as the cap for the rest of life; the foam then never crosses that
        // ledge, even on the way back. On the first tick that fraction is 0, the start.
        if (ground > this.startY + MAX_RISE) {
            // The land leapt up here. Stop at the last safe spot.
            this.furthest = this.along;
            share = Math.min(share, this.along);
            x = this.startX + this.reachX * share;
            z = this.startZ + this.reachZ * share;
            ground = groundAt(x, z);
        }

        this.along = share;
        // Each tick closes 20% of the gap to the surface: a 0.5 step is climbed by 0.1, then 0.08,
        // and so on.
        this.setPos(x, Mth.lerp(SETTLE, this.y, ground + LIFT), z);
    }

    private double groundAt(double x, double z) {
        // MOTION_BLOCKING gives the height just above the top blocking block or fluid, hence top -
        // 1 below.
        final int top = this.level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(x), Mth.floor(z));

        // The block the foam is standing on.
        this.probe.set(x, top - 1, z);

        final FluidState fluid = this.level.getFluidState(this.probe);
        final double water = fluid.isEmpty() ? 0.0 : fluid.getHeight(this.level, this.probe);
        final VoxelShape shape = this.level.getBlockState(this.probe).getShape(this.level, this.probe);

        // The surface is the higher of the fluid level and the block shape's top; no fluid or an
        // empty shape counts as 0, the block's base.
        return this.probe.getY() + Math.max(water, shape.isEmpty() ? 0.0 : shape.max(Direction.Axis.Y));
    }

    @Override
    public void extract(@NonNull QuadParticleRenderState state, @NonNull Camera camera, float partialTicks) {
        this.setAlpha(this.fade * PEAK_ALPHA);

        final Vec3 cam = camera.position();
        final float x = (float) (Mth.lerp(partialTicks, this.xo, this.x) - cam.x);
        final float y = (float) (Mth.lerp(partialTicks, this.yo, this.y) - cam.y);
        final float z = (float) (Mth.lerp(partialTicks, this.zo, this.z) - cam.z);

        // The fixed orientation keeps the quad flat rather than facing the camera.
        this.extractRotatedQuad(state, this.orientation, x, y, z, partialTicks);
    }

    /**
     * The fraction of the reach the foam has covered at the given point in its life: a half-sine that runs out to the
     * full reach at mid-life and back to where it was born at the end.
     */
    static float reachAt(float life) {
        // Life 0.25 gives about 0.71 and 0.5 gives 1; the clamp stops the sine going negative past
        // the end.
        return Mth.sin((float) Math.PI * Math.min(1F, life));
    }

    /**
     * The opacity at a given point in the foam's life: it fades in quickly while young and thins out again as it
     * runs out.
     */
    static float alphaAt(float life) {
        // Life 0.2 gives 0.5 × 0.96 = 0.48, life 0.4 gives 1 × 0.84 = 0.84, and life 1 gives 0.
        return Math.min(1F, life * 2.5F) * (1F - life * life);
    }
}
