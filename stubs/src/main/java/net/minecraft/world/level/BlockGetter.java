// Stand-in for the game's BlockGetter: read access to blocks and fluids by position, and ray clips through them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public interface BlockGetter extends LevelHeightAccessor {

    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    /**
     * The shape's hit on the block at pos; the stand-in blocks have no separate interaction shape.
     */
    @Nullable
    default BlockHitResult clipWithInteractionOverride(final Vec3 from, final Vec3 to, final BlockPos pos, final VoxelShape shape, final BlockState state) {
        return shape.clip(from, to, pos);
    }

    /**
     * The nearest block or fluid hit along the context's segment, visiting the blocks it crosses in order; a miss at
     * the end point when nothing is hit.
     */
    default BlockHitResult clip(final ClipContext context) {
        final Vec3 from = context.getFrom();
        final Vec3 to = context.getTo();
        if (!from.equals(to)) {
            final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(Mth.floor(from.x), Mth.floor(from.y), Mth.floor(from.z));
            final Vec3 path = to.subtract(from);
            final int stepX = Mth.sign(path.x);
            final int stepY = Mth.sign(path.y);
            final int stepZ = Mth.sign(path.z);
            // The share of the path one block takes on each axis, and the share at the next boundary.
            final double deltaX = stepX == 0 ? Double.MAX_VALUE : stepX / path.x;
            final double deltaY = stepY == 0 ? Double.MAX_VALUE : stepY / path.y;
            final double deltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / path.z;
            double nextX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? 1.0 - Mth.frac(from.x) : Mth.frac(from.x));
            double nextY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? 1.0 - Mth.frac(from.y) : Mth.frac(from.y));
            double nextZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? 1.0 - Mth.frac(from.z) : Mth.frac(from.z));
            while (true) {
                final BlockHitResult hit = clipBlock(this, context, pos);
                if (hit != null)
                    return hit;
                if (nextX > 1.0 && nextY > 1.0 && nextZ > 1.0)
                    break;
                if (nextX <= nextY && nextX <= nextZ) {
                    pos.move(stepX, 0, 0);
                    nextX += deltaX;
                } else if (nextY <= nextZ) {
                    pos.move(0, stepY, 0);
                    nextY += deltaY;
                } else {
                    pos.move(0, 0, stepZ);
                    nextZ += deltaZ;
                }
            }
        }
        final Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getApproximateNearest(back.x, back.y, back.z), BlockPos.containing(to));
    }

    // The nearer of the block's and the fluid's hit at pos, the block winning ties.
    @Nullable
    private static BlockHitResult clipBlock(final BlockGetter blocks, final ClipContext context, final BlockPos pos) {
        final BlockState state = blocks.getBlockState(pos);
        final FluidState fluid = blocks.getFluidState(pos);
        final Vec3 from = context.getFrom();
        final Vec3 to = context.getTo();
        final BlockHitResult block = blocks.clipWithInteractionOverride(from, to, pos, context.getBlockShape(state, blocks, pos), state);
        final BlockHitResult liquid = context.getFluidShape(fluid, blocks, pos).clip(from, to, pos);
        if (liquid == null)
            return block;
        if (block == null)
            return liquid;
        return from.distanceToSqr(block.getLocation()) <= from.distanceToSqr(liquid.getLocation()) ? block : liquid;
    }
}
