// Stand-in for the game's Direction: the six block faces with their axis, sign and unit step.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * The six faces, each with a unit step and a horizontal index. Axis and sign are read off the
 * step, so WEST gives X and NEGATIVE.
 */
public enum Direction {
    DOWN("down", 0, -1, 0, -1),
    UP("up", 0, 1, 0, -1),
    NORTH("north", 0, 0, -1, 2),
    SOUTH("south", 0, 0, 1, 0),
    WEST("west", -1, 0, 0, 1),
    EAST("east", 1, 0, 0, 3);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final String name;
    private final Vec3i normal;
    private final int data2d;

    Direction(final String name, final int x, final int y, final int z, final int data2d) {
        this.name = name;
        this.normal = new Vec3i(x, y, z);
        this.data2d = data2d;
    }

    public static Direction fromAxisAndDirection(final Axis axis, final AxisDirection direction) {
        return switch (axis) {
            case X -> direction == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> direction == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> direction == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    /**
     * A negative value wraps with floorMod here, so -1 gives index 3, EAST. The game takes the
     * absolute value of the remainder instead, so there -1 gives index 1, WEST.
     */
    public static Direction from2DDataValue(final int value) {
        return BY_2D[Math.floorMod(value, 4)];
    }

    /**
     * The face whose normal points most along the given vector; a zero vector gives NORTH.
     */
    public static Direction getApproximateNearest(final double x, final double y, final double z) {
        Direction best = NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (final Direction direction : values()) {
            final double dot = x * direction.getStepX() + y * direction.getStepY() + z * direction.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return bestDot > 0.0 ? best : NORTH;
    }

    public static Direction getApproximateNearest(final Vec3 vector) {
        return getApproximateNearest(vector.x, vector.y, vector.z);
    }

    public int get2DDataValue() {
        return this.data2d;
    }

    public String getName() {
        return this.name;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public Axis getAxis() {
        return this.normal.getX() != 0 ? Axis.X : this.normal.getY() != 0 ? Axis.Y : Axis.Z;
    }

    public AxisDirection getAxisDirection() {
        return this.normal.getX() + this.normal.getY() + this.normal.getZ() > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE;
    }

    public int getStepX() {
        return this.normal.getX();
    }

    public int getStepY() {
        return this.normal.getY();
    }

    public int getStepZ() {
        return this.normal.getZ();
    }

    @Override
    public String toString() {
        return this.name;
    }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() {
            return this != Y;
        }

        public int choose(final int x, final int y, final int z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }

        public double choose(final double x, final double y, final double z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(final int step) {
            this.step = step;
        }

        public int getStep() {
            return this.step;
        }
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST)),
        VERTICAL(List.of(UP, DOWN));

        private final List<Direction> faces;

        Plane(final List<Direction> faces) {
            this.faces = faces;
        }

        @Override
        public Iterator<Direction> iterator() {
            return this.faces.iterator();
        }
    }
}
