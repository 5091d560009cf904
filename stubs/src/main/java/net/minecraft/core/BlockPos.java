// Stand-in for the game's BlockPos: an immutable block position, packable into a long, with a mutable variant.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * An immutable block position with a mutable subclass that changes in place. immutable() returns
 * the same object here and a copy from MutableBlockPos. Positions pack into a long and back with
 * the game's bit layout, with signed coordinates.
 */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    // Packed layout: x in the top 26 bits, z in the next 26, y in the low 12.
    private static final int BITS_X = 26;
    private static final int BITS_Z = 26;
    private static final int BITS_Y = 12;
    private static final long MASK_X = (1L << BITS_X) - 1L;
    private static final long MASK_Z = (1L << BITS_Z) - 1L;
    private static final long MASK_Y = (1L << BITS_Y) - 1L;
    private static final int SHIFT_Z = BITS_Y;
    private static final int SHIFT_X = BITS_Y + BITS_Z;

    public BlockPos(final int x, final int y, final int z) {
        super(x, y, z);
    }

    public BlockPos(final Vec3i pos) {
        this(pos.getX(), pos.getY(), pos.getZ());
    }

    public static BlockPos of(final long packed) {
        return new BlockPos(getX(packed), getY(packed), getZ(packed));
    }

    public static BlockPos containing(final double x, final double y, final double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(final Vec3 pos) {
        return containing(pos.x, pos.y, pos.z);
    }

    public static long asLong(final int x, final int y, final int z) {
        return (x & MASK_X) << SHIFT_X | (z & MASK_Z) << SHIFT_Z | (y & MASK_Y);
    }

    public static int getX(final long packed) {
        return (int) (packed >> SHIFT_X);
    }

    public static int getY(final long packed) {
        return (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y));
    }

    public static int getZ(final long packed) {
        return (int) (packed << (64 - SHIFT_X) >> (64 - BITS_Z));
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    /**
     * Always builds a new position, even for a zero offset, where the game hands back this same
     * instance; compare positions with equals rather than by identity.
     */
    public BlockPos offset(final int dx, final int dy, final int dz) {
        return new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos offset(final Vec3i by) {
        return offset(by.getX(), by.getY(), by.getZ());
    }

    public BlockPos relative(final Direction direction) {
        return relative(direction, 1);
    }

    public BlockPos relative(final Direction direction, final int distance) {
        return offset(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(final int distance) {
        return offset(0, distance, 0);
    }

    public BlockPos below() {
        return below(1);
    }

    public BlockPos below(final int distance) {
        return offset(0, -distance, 0);
    }

    public BlockPos atY(final int y) {
        return new BlockPos(getX(), y, getZ());
    }

    public BlockPos immutable() {
        return this;
    }

    public BlockPos.MutableBlockPos mutable() {
        return new MutableBlockPos(getX(), getY(), getZ());
    }

    public static class MutableBlockPos extends BlockPos {

        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(final int x, final int y, final int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(final int x, final int y, final int z) {
            setX(x);
            setY(y);
            setZ(z);
            return this;
        }

        public MutableBlockPos set(final double x, final double y, final double z) {
            return set(Mth.floor(x), Mth.floor(y), Mth.floor(z));
        }

        public MutableBlockPos set(final Vec3i pos) {
            return set(pos.getX(), pos.getY(), pos.getZ());
        }

        public MutableBlockPos set(final long packed) {
            return set(getX(packed), getY(packed), getZ(packed));
        }

        public MutableBlockPos setWithOffset(final Vec3i pos, final int dx, final int dy, final int dz) {
            return set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
        }

        public MutableBlockPos setWithOffset(final Vec3i pos, final Direction direction) {
            return setWithOffset(pos, direction.getStepX(), direction.getStepY(), direction.getStepZ());
        }

        public MutableBlockPos move(final int dx, final int dy, final int dz) {
            return set(getX() + dx, getY() + dy, getZ() + dz);
        }

        public MutableBlockPos move(final Direction direction) {
            return move(direction, 1);
        }

        public MutableBlockPos move(final Direction direction, final int distance) {
            return move(direction.getStepX() * distance, direction.getStepY() * distance, direction.getStepZ() * distance);
        }

        @Override
        public MutableBlockPos setX(final int x) {
            super.setX(x);
            return this;
        }

        @Override
        public MutableBlockPos setY(final int y) {
            super.setY(y);
            return this;
        }

        @Override
        public MutableBlockPos setZ(final int z) {
            super.setZ(z);
            return this;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(getX(), getY(), getZ());
        }
    }
}
