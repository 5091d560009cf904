// Stand-in for the game's Camera: the eye of the camera entity, its orientation from the entity's yaw and pitch,
// the projection the frame gives it and the fluid the eye is in; initialized by the first frame's setup.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private final Matrix4f projection = new Matrix4f();
    private boolean initialized;
    private Level level;

    /// Places the camera at the entity's eyes, between its last and current position by `partialTick`.
    public void setup(final Entity entity, final float partialTick, final Matrix4fc projection) {
        this.position = new Vec3(Mth.lerp(partialTick, entity.xo, entity.getX()),
                Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getEyeHeight(), Mth.lerp(partialTick, entity.zo, entity.getZ()));
        // The view looks down -z: half a turn about y faces +z at yaw 0 (south); yaw turns west, pitch looks down.
        this.rotation.rotationYXZ(Mth.PI - entity.getYRot() * Mth.DEG_TO_RAD, -entity.getXRot() * Mth.DEG_TO_RAD, 0.0F);
        this.projection.set(projection);
        this.level = entity.level();
        this.initialized = true;
    }

    /// Whether a frame has set the camera up.
    public boolean isInitialized() {
        return this.initialized;
    }

    /// The camera's left, in the world.
    public Vector3f leftVector() {
        return this.rotation.transform(new Vector3f(-1.0F, 0.0F, 0.0F));
    }

    /// The fluid the eye is in, below the fluid's surface; none before the first setup.
    public FogType getFluidInCamera() {
        if (this.level == null)
            return FogType.NONE;
        final BlockPos pos = BlockPos.containing(this.position);
        final var fluid = this.level.getFluidState(pos);
        if (fluid.isEmpty() || this.position.y >= pos.getY() + fluid.getHeight(this.level, pos))
            return FogType.NONE;
        return fluid.is(FluidTags.LAVA) ? FogType.LAVA : fluid.is(FluidTags.WATER) ? FogType.WATER : FogType.NONE;
    }

    public Vec3 position() {
        return this.position;
    }

    public Quaternionf rotation() {
        return this.rotation;
    }

    /// The world-to-view rotation, written into `dest`.
    public Matrix4f getViewRotationMatrix(final Matrix4f dest) {
        return dest.rotation(new Quaternionf(this.rotation).conjugate());
    }

    /// The projection times the world-to-view rotation, written into `dest`.
    public Matrix4f getViewRotationProjectionMatrix(final Matrix4f dest) {
        return dest.set(this.projection).mul(getViewRotationMatrix(new Matrix4f()));
    }
}
