// Stand-in for the game's Entity: something in a level with an id, a position, last tick's position and a rotation; it
// steps as it moves over blocks and plays sounds.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final Level level;
    private final float eyeHeight;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    public double xo;
    public double yo;
    public double zo;
    public int tickCount;

    protected Entity(final Level level, final float eyeHeight) {
        this.level = level;
        this.eyeHeight = eyeHeight;
    }

    public int getId() {
        return this.id;
    }

    public Level level() {
        return this.level;
    }

    /**
     * Saves the position as last tick's and counts the tick.
     */
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.tickCount++;
    }

    public void setPos(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    /// Moves along the ground; entering another block column is a step on the block under the feet.
    public void move(final double dx, final double dz) {
        final BlockPos before = blockPosition();
        setPos(this.x + dx, this.y, this.z + dz);
        if (blockPosition().equals(before))
            return;
        final BlockPos below = BlockPos.containing(this.x, this.y - 0.2, this.z);
        final BlockState state = this.level.getBlockState(below);
        if (!state.isAir())
            playStepSound(below, state);
    }

    protected void playStepSound(final BlockPos pos, final BlockState state) {
        playSound(state.getSoundType().getStepSound(), 1.0F, 1.0F);
    }

    public void playSound(final SoundEvent sound, final float volume, final float pitch) {
        this.level.playLocalSound(this.x, this.y, this.z, sound, getSoundSource(), volume, pitch, false);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    /// How deep the feet are in the fluid, 0 when out of it.
    public double getFluidHeight(final TagKey<Fluid> fluid) {
        final BlockPos feet = blockPosition();
        final FluidState state = this.level.getFluidState(feet);
        return state.is(fluid) ? Math.max(0.0, feet.getY() + state.getHeight(this.level, feet) - this.y) : 0.0;
    }

    public boolean isEyeInFluid(final TagKey<Fluid> fluid) {
        final BlockPos eye = BlockPos.containing(this.x, getEyeY(), this.z);
        final FluidState state = this.level.getFluidState(eye);
        return state.is(fluid) && getEyeY() < eye.getY() + state.getHeight(this.level, eye);
    }

    public Vec3 position() {
        return new Vec3(this.x, this.y, this.z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(this.x, this.y, this.z);
    }

    public int getBlockX() {
        return Mth.floor(this.x);
    }

    public int getBlockZ() {
        return Mth.floor(this.z);
    }

    public float getEyeHeight() {
        return this.eyeHeight;
    }

    public double getEyeY() {
        return this.y + this.eyeHeight;
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.x, getEyeY(), this.z);
    }

    /**
     * The eye position between last tick's and this tick's.
     */
    public Vec3 getEyePosition(final float partialTick) {
        return new Vec3(Mth.lerp(partialTick, this.xo, this.x), Mth.lerp(partialTick, this.yo, this.y) + this.eyeHeight,
                Mth.lerp(partialTick, this.zo, this.z));
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(final float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(final float xRot) {
        this.xRot = xRot;
    }

    /// The direction of the view, from the yaw (0 faces south, +z) and the pitch (positive looks down).
    public Vec3 getLookAngle() {
        final float yaw = this.yRot * Mth.DEG_TO_RAD;
        final float pitch = this.xRot * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw) * Mth.cos(pitch), -Mth.sin(pitch), Mth.cos(yaw) * Mth.cos(pitch));
    }

    /// Nothing in the stand-in game removes or kills an entity.
    public boolean isAlive() {
        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + this.id + " at " + this.x + ", " + this.y + ", " + this.z + "]";
    }
}
