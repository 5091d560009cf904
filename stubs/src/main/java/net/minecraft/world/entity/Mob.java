// Stand-in for the game's Mob: a living entity the level spawns, of any kind; it falls onto the ground, swims up to
// keep its head out of water (bobbing about there) and walks where it is sent, a step a tick, facing its way.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private static final double GRAVITY = 0.08;
    private static final double AIR_DRAG = 0.98;
    /// How deep its feet sink in water before it swims up, the push up a tick, the pull down and the drag in water.
    private static final double SWIM_DEPTH = 0.4;
    private static final double SWIM_PUSH = 0.04;
    private static final double WATER_SINK = 0.02;
    private static final double WATER_DRAG = 0.8;

    private double fallSpeed;
    private double stepX;
    private double stepZ;

    public Mob(final EntityType<?> type, final Level level) {
        super(type, level);
    }

    /// Sets it walking `dx`, `dz` blocks a tick.
    public void walk(final double dx, final double dz) {
        this.stepX = dx;
        this.stepZ = dz;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved() || !isAlive())
            return;
        if (this.stepX != 0.0 || this.stepZ != 0.0) {
            this.yBodyRot = (float) Math.toDegrees(Mth.atan2(-this.stepX, this.stepZ));
            move(this.stepX, this.stepZ);
        }
        fall();
    }

    /// Up or down by its vertical speed: gravity in the air; in water it sinks until its feet are SWIM_DEPTH under,
    /// then swims up; it lands on the top of the block its feet come down into.
    private void fall() {
        final double submerged = getFluidHeight(FluidTags.WATER);
        if (submerged > 0.0) {
            if (submerged > SWIM_DEPTH)
                this.fallSpeed += SWIM_PUSH;
            this.fallSpeed = (this.fallSpeed - WATER_SINK) * WATER_DRAG;
        } else
            this.fallSpeed = (this.fallSpeed - GRAVITY) * AIR_DRAG;
        double y = getY() + this.fallSpeed;
        final BlockPos feet = BlockPos.containing(getX(), y, getZ());
        final var shape = level().getBlockState(feet).getCollisionShape(level(), feet);
        this.onGround = !shape.isEmpty() && y < feet.getY() + shape.max(Direction.Axis.Y);
        if (this.onGround) {
            y = feet.getY() + shape.max(Direction.Axis.Y);
            this.fallSpeed = 0.0;
        }
        setPos(getX(), y, getZ());
    }
}
