package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;

/**
 * A bit of foam thrown onto the water, as from a boat's wash: it lies flat on the surface, slides off with the speed it
 * was given, slows and fades.
 */
public class WaterFoam extends SingleQuadParticle {

    /** How high the foam rides above the surface. */
    private static final double LIFT = 0.02;
    /** The share of its speed the foam keeps each tick. */
    private static final float DRAG = 0.9F;
    private static final float PEAK_ALPHA = 0.7F;

    private final Quaternionf orientation;

    public static Particle create(final ClientLevel level, final double x, final double y, final double z, final double vx, final double vz,
                                  final float scale) {
        return new WaterFoam(level, x, y, z, vx, vz, scale);
    }

    private WaterFoam(final ClientLevel level, final double x, final double y, final double z, final double vx, final double vz, final float scale) {
        super(level, x, y + LIFT, z, DSurroundParticleSprites.WATER_FOAM.get(level.getRandom()));
        this.xd = vx;
        this.yd = 0.0;
        this.zd = vz;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = DRAG;
        this.lifetime = 20 + level.getRandom().nextInt(20);
        this.quadSize = (0.1F + level.getRandom().nextFloat() * 0.1F) * scale;
        // Flat on the water, turned at random about the upright.
        this.orientation = new Quaternionf().rotateX((float) Math.toRadians(-90.0)).rotateZ(level.getRandom().nextFloat() * Mth.TWO_PI);
    }

    @Override
    public @NotNull Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void extract(@NotNull final QuadParticleRenderState state, @NotNull final Camera camera, final float partialTicks) {
        // Full at the start, fading to nothing over the life.
        this.setAlpha(PEAK_ALPHA * (1.0F - Mth.clamp((this.age + partialTicks) / this.lifetime, 0.0F, 1.0F)));
        final Vec3 cam = camera.position();
        this.extractRotatedQuad(state, this.orientation,
                (float) (Mth.lerp(partialTicks, this.xo, this.x) - cam.x),
                (float) (Mth.lerp(partialTicks, this.yo, this.y) - cam.y),
                (float) (Mth.lerp(partialTicks, this.zo, this.z) - cam.z), partialTicks);
    }
}
