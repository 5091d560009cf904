// Stand-in for the game's VoxelShape: a block's shape as a list of boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(final List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return this.boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return this.boxes;
    }

    /**
     * The smallest box around the whole shape; an empty shape has none.
     */
    public AABB bounds() {
        if (isEmpty())
            throw new UnsupportedOperationException("No bounds for empty shape.");
        return new AABB(min(Direction.Axis.X), min(Direction.Axis.Y), min(Direction.Axis.Z),
                max(Direction.Axis.X), max(Direction.Axis.Y), max(Direction.Axis.Z));
    }

    /**
     * The lowest extent along the axis; an empty shape gives positive infinity.
     */
    public double min(final Direction.Axis axis) {
        double min = Double.POSITIVE_INFINITY;
        for (final AABB box : this.boxes)
            min = Math.min(min, box.min(axis));
        return min;
    }

    /**
     * The highest extent along the axis; an empty shape gives negative infinity.
     */
    public double max(final Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (final AABB box : this.boxes)
            max = Math.max(max, box.max(axis));
        return max;
    }

    /**
     * The highest extent along the axis of the boxes that hold the point (`first`, `second`) on the other two axes,
     * in x, y, z order; negative infinity where none does.
     */
    public double max(final Direction.Axis axis, final double first, final double second) {
        final Direction.Axis[] others = switch (axis) {
            case X -> new Direction.Axis[]{Direction.Axis.Y, Direction.Axis.Z};
            case Y -> new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z};
            case Z -> new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Y};
        };
        double max = Double.NEGATIVE_INFINITY;
        for (final AABB box : this.boxes)
            if (first >= box.min(others[0]) && first <= box.max(others[0]) && second >= box.min(others[1]) && second <= box.max(others[1]))
                max = Math.max(max, box.max(axis));
        return max;
    }

    /**
     * The first point where the segment from -> to meets this shape placed at the block position, or null. A ray
     * that starts inside the shape hits at its start, marked inside, facing back along the ray.
     */
    @Nullable
    public BlockHitResult clip(final Vec3 from, final Vec3 to, final BlockPos pos) {
        if (isEmpty())
            return null;
        final Vec3 path = to.subtract(from);
        if (path.lengthSqr() < 1.0E-7)
            return null;
        final Vec3 probe = from.add(path.scale(0.001));
        for (final AABB box : this.boxes)
            if (box.move(pos).contains(probe))
                return new BlockHitResult(from, Direction.getApproximateNearest(path.x, path.y, path.z).getOpposite(), pos, true);
        return AABB.clip(this.boxes, from, to, pos);
    }

    @Override
    public String toString() {
        return "VoxelShape" + this.boxes;
    }
}
