// Stand-in for the game's AABB: an axis-aligned box of doubles, with the ray clip used by shapes.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps a box with sorted corners and offers only a few of the game's AABB operations: moving and
 * growing, overlap and point tests, and clipping a segment against one box or against several
 * boxes moved to a block position.
 */
public class AABB {
    private static final double EPSILON = 1.0E-7;

    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(final double x1, final double y1, final double z1, final double x2, final double y2, final double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(final BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public static AABB unitCubeFromLowerCorner(final Vec3 corner) {
        return new AABB(corner.x, corner.y, corner.z, corner.x + 1.0, corner.y + 1.0, corner.z + 1.0);
    }

    public double min(final Direction.Axis axis) {
        return axis.choose(this.minX, this.minY, this.minZ);
    }

    public double max(final Direction.Axis axis) {
        return axis.choose(this.maxX, this.maxY, this.maxZ);
    }

    public double getXsize() {
        return this.maxX - this.minX;
    }

    public double getZsize() {
        return this.maxZ - this.minZ;
    }

    public AABB move(final double dx, final double dy, final double dz) {
        return new AABB(this.minX + dx, this.minY + dy, this.minZ + dz, this.maxX + dx, this.maxY + dy, this.maxZ + dz);
    }

    public AABB move(final BlockPos pos) {
        return move(pos.getX(), pos.getY(), pos.getZ());
    }

    public AABB inflate(final double by) {
        return new AABB(this.minX - by, this.minY - by, this.minZ - by, this.maxX + by, this.maxY + by, this.maxZ + by);
    }

    /**
     * Grows the box on the side each component of the vector points to.
     */
    public AABB expandTowards(final Vec3 by) {
        return new AABB(this.minX + Math.min(by.x, 0.0), this.minY + Math.min(by.y, 0.0), this.minZ + Math.min(by.z, 0.0),
                this.maxX + Math.max(by.x, 0.0), this.maxY + Math.max(by.y, 0.0), this.maxZ + Math.max(by.z, 0.0));
    }

    public boolean intersects(final AABB other) {
        return this.minX < other.maxX && this.maxX > other.minX && this.minY < other.maxY && this.maxY > other.minY
                && this.minZ < other.maxZ && this.maxZ > other.minZ;
    }

    public boolean contains(final double x, final double y, final double z) {
        return x >= this.minX && x < this.maxX && y >= this.minY && y < this.maxY && z >= this.minZ && z < this.maxZ;
    }

    public boolean contains(final Vec3 point) {
        return contains(point.x, point.y, point.z);
    }

    /**
     * Where the segment from -> to first enters this box, if it does.
     */
    public Optional<Vec3> clip(final Vec3 from, final Vec3 to) {
        final Vec3 path = to.subtract(from);
        final Entry entry = entry(this, from, path);
        return entry == null ? Optional.empty() : Optional.of(from.add(path.scale(entry.share())));
    }

    /**
     * The nearest entry of the segment from -> to into any of the boxes, each moved to the block position; null if
     * none is entered.
     */
    @Nullable
    public static BlockHitResult clip(final Iterable<AABB> boxes, final Vec3 from, final Vec3 to, final BlockPos pos) {
        final Vec3 path = to.subtract(from);
        Entry best = null;
        for (final AABB local : boxes) {
            final Entry entry = entry(local.move(pos), from, path);
            if (entry != null && (best == null || entry.share() < best.share()))
                best = entry;
        }
        return best == null ? null : new BlockHitResult(from.add(path.scale(best.share())), best.face(), pos, false);
    }

    // The share of the path at which the ray enters the box, and the face it enters through.
    private record Entry(double share, Direction face) {
    }

    // The first face plane crossing within the path's share [0, 1] that lies on the box's face, or null.
    @Nullable
    private static Entry entry(final AABB box, final Vec3 from, final Vec3 path) {
        Entry best = null;
        for (final Direction.Axis axis : Direction.Axis.values()) {
            final double step = axis.choose(path.x, path.y, path.z);
            if (step == 0.0)
                continue;
            final double plane = step > 0.0 ? box.min(axis) : box.max(axis);
            final double share = (plane - axis.choose(from.x, from.y, from.z)) / step;
            // Accepts an entry at share 0 or 1, so a segment that starts or ends exactly on a face
            // counts as entering there, where the game's AABB clip takes only shares strictly
            // between 0 and 1.
            if (share < 0.0 || share > 1.0 || best != null && share >= best.share())
                continue;
            if (onFace(box, axis, from.x + path.x * share, from.y + path.y * share, from.z + path.z * share))
                best = new Entry(share, Direction.fromAxisAndDirection(axis,
                        step > 0.0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE));
        }
        return best;
    }

    // Whether the point on the box's plane across the given axis lies within the face (edges included).
    private static boolean onFace(final AABB box, final Direction.Axis axis, final double x, final double y, final double z) {
        return (axis == Direction.Axis.X || x >= box.minX - EPSILON && x <= box.maxX + EPSILON)
                && (axis == Direction.Axis.Y || y >= box.minY - EPSILON && y <= box.maxY + EPSILON)
                && (axis == Direction.Axis.Z || z >= box.minZ - EPSILON && z <= box.maxZ + EPSILON);
    }

    @Override
    public boolean equals(final Object o) {
        // Compares with ==, so 0.0 matches -0.0 and a box with a NaN corner never matches even
        // itself, where the game's AABB compares each value with Double.compare.
        return o instanceof AABB b && b.minX == this.minX && b.minY == this.minY && b.minZ == this.minZ
                && b.maxX == this.maxX && b.maxY == this.maxY && b.maxZ == this.maxZ;
    }

    @Override
    public int hashCode() {
        int hash = Double.hashCode(this.minX);
        hash = 31 * hash + Double.hashCode(this.minY);
        hash = 31 * hash + Double.hashCode(this.minZ);
        hash = 31 * hash + Double.hashCode(this.maxX);
        hash = 31 * hash + Double.hashCode(this.maxY);
        return 31 * hash + Double.hashCode(this.maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + this.minX + ", " + this.minY + ", " + this.minZ + "] -> [" + this.maxX + ", " + this.maxY + ", " + this.maxZ + "]";
    }
}
