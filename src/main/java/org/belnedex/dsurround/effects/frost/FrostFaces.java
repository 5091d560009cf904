package org.belnedex.dsurround.effects.frost;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Finds the faces of a block that frost is drawn on: each horizontal side that
 * is open and faces outside yields one pane per shape box large enough to
 * hold it and not covered by another box of the same shape.
 */
public final class FrostFaces {

    // How far, in blocks, a pane's edge may grow into neighbouring frost.
    static final float EDGE_REACH = 2.0F;
    // Distance a pane is lifted off its plane.
    static final float LIFT = 0.006F;
    // Boxes thinner than this across or up get no pane.
    static final double MIN_EXTENT = 0.1875;
    // Tolerance for comparing box coordinates.
    private static final double SAME = 0.0001;
    /**
     * Horizontal sides only; tops and bottoms never get a pane.
     */
    private static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    private FrostFaces() {
    }

    public static void facesOf(final IFrostWorld world, final BlockPos pos, final BlockState state, final Consumer<FrostFace> out) {
        final BlockGetter blocks = world.blocks();
        List<AABB> boxes = null;
        for (final Direction side : SIDES) {
            final BlockPos front = pos.relative(side);
            // The cheap neighbour checks come first, so the shape is fetched only for a qualifying
            // side.
            if (!isOpen(world, front) || !isOutside(world, pos, side)) {
                continue;
            }
            // The shape is only fetched once a side qualifies.
            if (boxes == null) {
                boxes = state.getShape(blocks, pos).toAabbs();
                // A block with an empty shape yields no panes on any side.
                if (boxes.isEmpty()) {
                    return;
                }
            }
            final int light = world.packedLight(front);
            // Sky light 0..15 maps to 0..1; for example, 12 gives 0.8.
            final float skyShare = world.skyLight(front) / 15.0F;
            final float temperature = world.temperature(front);
            for (final AABB box : boxes) {
                // 0.1875 is 3/16 of a block.
                if (extentAcross(box, side) < MIN_EXTENT || box.maxY - box.minY < MIN_EXTENT) {
                    continue;
                }
                final double plane = plane(box, side);
                if (isCovered(boxes, box, side, plane)) {
                    continue;
                }
                out.accept(face(world, pos, side, box, plane, light, skyShare, temperature));
            }
        }
    }

    // A side faces outside if its front sees the sky, or has more sky light than the open cell behind.
    static boolean isOutside(final IFrostWorld world, final BlockPos pos, final Direction side) {
        final BlockPos front = pos.relative(side);
        if (world.seesSky(front)) {
            return true;
        }
        final BlockPos back = pos.relative(side.getOpposite());
        // A closed cell behind counts as 0, so any sky light in front is enough.
        final int behind = isOpen(world, back) ? world.skyLight(back) : 0;
        return world.skyLight(front) > behind;
    }

    // Air, or a block with no fluid and no collision shape.
    static boolean isOpen(final IFrostWorld world, final BlockPos pos) {
        final BlockGetter blocks = world.blocks();
        final BlockState state = blocks.getBlockState(pos);
        if (state.isAir()) {
            return true;
        }
        // A non-air block counts as open only if it has no fluid and no collision shape.
        return state.getFluidState().isEmpty() && state.getCollisionShape(blocks, pos).isEmpty();
    }

    private static FrostFace face(final IFrostWorld world, final BlockPos pos, final Direction side, final AABB box, final double plane, final int light, final float skyShare, final float temperature) {
        final Direction.Axis across = acrossAxis(side);
        // Lower is the negative direction on the across axis; u0 sits on that side and u1 on the
        // upper side.
        final Direction lower = Direction.fromAxisAndDirection(across, Direction.AxisDirection.NEGATIVE);
        final Direction upper = lower.getOpposite();
        final int base = across == Direction.Axis.X ? pos.getX() : pos.getZ();
        final double u0 = base + box.min(across);
        final double u1 = base + box.max(across);
        final float v0 = (float) (pos.getY() + box.minY);
        final float v1 = (float) (pos.getY() + box.maxY);
        final int planeBase = side.getAxis() == Direction.Axis.X ? pos.getX() : pos.getZ();
        // The plane is moved outward by LIFT: +0.006 on positive sides, -0.006 on negative sides.
        final double lifted = planeBase + plane
                + (side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? LIFT : -LIFT);
        return new FrostFace(pos.getX(), pos.getY(), pos.getZ(), side, lifted, u0, u1, v0, v1,
                u0 - reach(world, pos, side, box, plane, lower), u1 + reach(world, pos, side, box, plane, upper),
                v0 - reach(world, pos, side, box, plane, Direction.DOWN),
                v1 + reach(world, pos, side, box, plane, Direction.UP), light, skyShare, temperature);
    }

    /**
     * How far the pane on {@code box} continues into neighbouring frosted
     * blocks along {@code along}, following boxes that meet it on the same
     * plane, up to {@link #EDGE_REACH}.
     */
    static float reach(final IFrostWorld world, final BlockPos pos, final Direction side, final AABB box, final double plane, final Direction along) {
        // A pane grows only where its box touches the block's edge in that direction.
        if (!reachesEdge(box, along)) {
            return 0.0F;
        }
        final BlockGetter blocks = world.blocks();
        final BlockPos.MutableBlockPos cursor = pos.mutable();
        AABB previous = box;
        float reach = 0.0F;
        // Each step moves one block. The walk stops at a block that doesn't frost, a closed front,
        // no meeting box, or a box that stops short of its far edge.
        while (reach < EDGE_REACH) {
            cursor.move(along);
            final BlockState state = blocks.getBlockState(cursor);
            if (!world.frosts(state) || !isOpen(world, cursor.relative(side))) {
                break;
            }
            final AABB next = meeting(state.getShape(blocks, cursor).toAabbs(), previous, side, plane, along);
            if (next == null) {
                break;
            }
            // Adds the next box's length along the axis. Full blocks add 1.0 each, so two of them
            // reach the 2.0 cap.
            reach += (float) (next.max(along.getAxis()) - next.min(along.getAxis()));
            if (!reachesEdge(next, along)) {
                break;
            }
            previous = next;
        }
        return Math.min(reach, EDGE_REACH);
    }

    // The box that lies on the same plane, touches the shared edge and overlaps the previous box.
    private static AABB meeting(final List<AABB> boxes, final AABB from, final Direction side, final double plane, final Direction along) {
        // The axis within the pane that is perpendicular to the direction of growth.
        final Direction.Axis other = along.getAxis() == Direction.Axis.Y ? acrossAxis(side) : Direction.Axis.Y;
        for (final AABB box : boxes) {
            // Overlap must exceed SAME, so boxes that only touch at an edge don't count.
            if (Math.abs(plane(box, side) - plane) <= SAME && reachesEdge(box, along.getOpposite())
                    && box.max(other) > from.min(other) + SAME && box.min(other) < from.max(other) - SAME) {
                return box;
            }
        }
        return null;
    }

    private static boolean reachesEdge(final AABB box, final Direction way) {
        final Direction.Axis axis = way.getAxis();
        // 0.9999 is 1 - SAME.
        return way.getAxisDirection() == Direction.AxisDirection.POSITIVE ? box.max(axis) > 0.9999
                : box.min(axis) < SAME;
    }

    // Whether another box of the shape sits just in front of this box's face.
    private static boolean isCovered(final List<AABB> boxes, final AABB box, final Direction side, final double plane) {
        // The probe sits 0.01 outside the face, centred on the box's other two axes.
        final double step = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 0.01 : -0.01;
        final double x = side.getAxis() == Direction.Axis.X ? plane + step : (box.minX + box.maxX) / 2.0;
        final double y = (box.minY + box.maxY) / 2.0;
        final double z = side.getAxis() == Direction.Axis.Z ? plane + step : (box.minZ + box.maxZ) / 2.0;
        for (final AABB other : boxes) {
            // Compared by identity, so the box never covers itself.
            if (other != box && other.contains(x, y, z)) {
                return true;
            }
        }
        return false;
    }

    private static double plane(final AABB box, final Direction side) {
        return side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? box.max(side.getAxis())
                : box.min(side.getAxis());
    }

    private static double extentAcross(final AABB box, final Direction side) {
        final Direction.Axis axis = acrossAxis(side);
        return box.max(axis) - box.min(axis);
    }

    static Direction.Axis acrossAxis(final Direction side) {
        return side.getAxis() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }
}
