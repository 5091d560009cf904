// Stand-in for the game's Entity: something in a level with an id, a kind, a position, last tick's position, a rotation,
// a box of its kind's size and synced data; it steps as it moves over blocks and plays sounds, and burns while it has
// fire ticks left.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final EntityType<?> type;
    private final Level level;
    private final float eyeHeight;
    private final SynchedEntityData entityData = new SynchedEntityData();
    protected final RandomSource random = RandomSource.create();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    public double xo;
    public double yo;
    public double zo;
    public int tickCount;
    private boolean removed;
    private int remainingFireTicks;
    protected boolean onGround;

    protected Entity(final EntityType<?> type, final Level level) {
        this.type = type;
        this.level = level;
        this.eyeHeight = type.getEyeHeight();
    }

    public EntityType<?> getType() {
        return this.type;
    }

    public SynchedEntityData getEntityData() {
        return this.entityData;
    }

    public Component getDisplayName() {
        return Component.translatable(this.type.getDescriptionId());
    }

    public boolean isAlive() {
        return true;
    }

    /// Whether a look or a shot can pick it; the game's default is no.
    public boolean isPickable() {
        return false;
    }

    /// Nothing is invisible in the stand-in game.
    public boolean isInvisibleTo(final Player player) {
        return false;
    }

    public Pose getPose() {
        return Pose.STANDING;
    }

    public float getBbWidth() {
        return this.type.getWidth();
    }

    public float getBbHeight() {
        return this.type.getHeight();
    }

    /// The box of the kind's size, standing on the position.
    public AABB getBoundingBox() {
        final double half = getBbWidth() / 2.0;
        return new AABB(this.x - half, this.y, this.z - half, this.x + half, this.y + getBbHeight(), this.z + half);
    }

    public double distanceToSqr(final Entity other) {
        return position().distanceToSqr(other.position());
    }

    /// The unit vector the entity looks along: yaw 0 faces south (+z), yaw 90 west; pitch 90 looks down.
    public Vec3 getViewVector(final float partialTick) {
        final float pitch = this.xRot * Mth.DEG_TO_RAD;
        final float yaw = -this.yRot * Mth.DEG_TO_RAD;
        final float horizontal = Mth.cos(pitch);
        return new Vec3(Mth.sin(yaw) * horizontal, -Mth.sin(pitch), Mth.cos(yaw) * horizontal);
    }

    public int getId() {
        return this.id;
    }

    public Level level() {
        return this.level;
    }

    /**
     * Saves the position as last tick's, counts the tick and burns down a tick of fire.
     */
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.tickCount++;
        if (this.remainingFireTicks > 0)
            this.remainingFireTicks--;
    }

    public void setRemainingFireTicks(final int ticks) {
        this.remainingFireTicks = ticks;
    }

    public boolean isOnFire() {
        return this.remainingFireTicks > 0;
    }

    /// Whether its fire shows: while it burns.
    public boolean displayFireAnimation() {
        return isOnFire();
    }

    public boolean isInWater() {
        return getFluidHeight(FluidTags.WATER) > 0.0;
    }

    public boolean isInLava() {
        return getFluidHeight(FluidTags.LAVA) > 0.0;
    }

    public boolean onGround() {
        return this.onGround;
    }

    /// Nothing rides in the stand-in game.
    public boolean isPassenger() {
        return false;
    }

    /// There are no spectators in the stand-in game.
    public boolean isSpectator() {
        return false;
    }

    /// Nothing crouches in the stand-in game.
    public boolean isCrouching() {
        return false;
    }

    /// A random x across the box's width, `spread` scaling it about the middle.
    public double getRandomX(final double spread) {
        return this.x + getBbWidth() * (this.random.nextDouble() - 0.5) * spread;
    }

    /// A random height within the box.
    public double getRandomY() {
        return this.y + getBbHeight() * this.random.nextDouble();
    }

    public double getRandomZ(final double spread) {
        return this.z + getBbWidth() * (this.random.nextDouble() - 0.5) * spread;
    }

    /// Takes the entity out of its level.
    public void discard() {
        this.removed = true;
    }

    public boolean isRemoved() {
        return this.removed;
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

    /// How deep the feet are in the fluid, up to the top of the fluid standing over them; 0 when out of it.
    public double getFluidHeight(final TagKey<Fluid> fluid) {
        BlockPos top = blockPosition();
        if (!this.level.getFluidState(top).is(fluid))
            return 0.0;
        while (this.level.getFluidState(top.above()).is(fluid))
            top = top.above();
        return Math.max(0.0, top.getY() + this.level.getFluidState(top).getHeight(this.level, top) - this.y);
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

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + this.id + " at " + this.x + ", " + this.y + ", " + this.z + "]";
    }
}
