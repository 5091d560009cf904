package org.belnedex.dsurround.effects;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;
import org.belnedex.dsurround.effects.particles.DSurroundParticleSprites;
import org.belnedex.dsurround.lib.platform.FeatureConflict;
import org.belnedex.dsurround.tags.FluidTags;

/**
 * Rings spreading on still water: where something bobs, lands or moves on it. Rings yield to a mod that makes water
 * ripples of its own.
 */
public final class WaterRippleHandler {

    /** How many blocks below a spot the surface is looked for; the block above it is looked at first. */
    private static final int SURFACE_DEPTH = 2;
    /** How high a ring lies above the surface. */
    private static final double LIFT = 0.01;
    /** How wide a ring starts when nothing says otherwise. */
    private static final float RING_START = 0.35F;
    /** The share of a mover's speed its wake ring keeps drifting with. */
    private static final float WAKE_DRIFT = 0.3F;

    private WaterRippleHandler() {
    }

    /** Whether rings are made: not while a mod with water ripples of its own is installed. */
    public static boolean doRings() {
        return !FeatureConflict.RAIN_RIPPLES.isBlocked();
    }

    /**
     * The height of the still water surface at a spot: the top of the first fluid met from the block above the spot
     * down, when that fluid is a source tagged for ripples; empty for any other fluid or none.
     */
    public static OptionalDouble stillSurface(final Level level, final double x, final double y, final double z) {
        return stillSurface(level, x, y, z, SURFACE_DEPTH);
    }

    /** As {@link #stillSurface(Level, double, double, double)}, looking down to {@code maxDepth} blocks below the spot. */
    public static OptionalDouble stillSurface(final Level level, final double x, final double y, final double z, final int maxDepth) {
        final BlockPos spot = BlockPos.containing(x, y, z);
        for (int depth = -1; depth <= maxDepth; depth++) {
            final BlockPos pos = spot.below(depth);
            final var fluid = level.getFluidState(pos);
            if (fluid.isEmpty())
                continue;
            return fluid.isSource() && fluid.is(FluidTags.WATER_RIPPLES) ? OptionalDouble.of(pos.getY() + fluid.getHeight(level, pos)) : OptionalDouble.empty();
        }
        return OptionalDouble.empty();
    }

    /** A ring on the surface at {@code y}, spreading to {@code size} blocks across; none while rings are off. */
    public static Optional<Particle> createRing(final ClientLevel level, final double x, final double y, final double z, final float size) {
        return createRing(level, x, y, z, size, RING_START);
    }

    /** A ring on the surface at {@code y}, spreading from {@code start} to {@code size} blocks across; none while rings are off. */
    public static Optional<Particle> createRing(final ClientLevel level, final double x, final double y, final double z, final float size, final float start) {
        return doRings() ? Optional.of(new Ring(level, x, y, z, size, start, level.getRandom().nextFloat() * Mth.TWO_PI, 0.0, 0.0)) : Optional.empty();
    }

    /**
     * A wake ring before something moving {@code dx}, {@code dz} a tick: turned along its heading and drifting on
     * with a share of its speed, spreading from {@code start} to {@code size} blocks across; none while rings are off.
     */
    public static Optional<Particle> createWakeRing(final ClientLevel level, final double x, final double y, final double z, final float size,
                                                    final double dx, final double dz, final float start) {
        return doRings() ? Optional.of(new Ring(level, x, y, z, size, start, (float) Mth.atan2(dx, dz), dx * WAKE_DRIFT, dz * WAKE_DRIFT))
                : Optional.empty();
    }

    /** A ring lying flat on the water that spreads and fades. */
    private static final class Ring extends SingleQuadParticle {
        private static final float PEAK_ALPHA = 0.6F;
        private static final float DRAG = 0.9F;

        private final float size;
        private final float start;
        private final Quaternionf orientation;

        private Ring(final ClientLevel level, final double x, final double y, final double z, final float size, final float start, final float roll,
                     final double xd, final double zd) {
            super(level, x, y + LIFT, z, DSurroundParticleSprites.WATER_RIPPLE.first());
            this.size = size;
            this.start = start;
            this.xd = xd;
            this.yd = 0.0;
            this.zd = zd;
            this.hasPhysics = false;
            this.gravity = 0.0F;
            this.friction = DRAG;
            this.lifetime = 30;
            this.orientation = new Quaternionf().rotateX((float) Math.toRadians(-90.0)).rotateZ(roll);
        }

        @Override
        public @NotNull Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        /** Half the ring's width, which grows from the start to the full size over its life. */
        @Override
        public float getQuadSize(final float partialTick) {
            return Mth.lerp(life(partialTick), this.start, this.size) / 2.0F;
        }

        @Override
        public void extract(@NotNull final QuadParticleRenderState state, @NotNull final Camera camera, final float partialTick) {
            this.setAlpha(PEAK_ALPHA * (1.0F - life(partialTick)));
            final Vec3 cam = camera.position();
            this.extractRotatedQuad(state, this.orientation,
                    (float) (Mth.lerp(partialTick, this.xo, this.x) - cam.x),
                    (float) (Mth.lerp(partialTick, this.yo, this.y) - cam.y),
                    (float) (Mth.lerp(partialTick, this.zo, this.z) - cam.z), partialTick);
        }

        private float life(final float partialTick) {
            return Mth.clamp((this.age + partialTick) / this.lifetime, 0.0F, 1.0F);
        }
    }
}
