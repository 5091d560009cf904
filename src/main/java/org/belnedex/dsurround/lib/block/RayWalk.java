package org.belnedex.dsurround.lib.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Walks a ray through the blocks it crosses and returns the nearest block or
 * fluid hit, testing blocks only in sections that do not hold only air.
 */
public final class RayWalk {

    private RayWalk() {
    }

    /**
     * Whether a section holds nothing but air, by its section coordinates.
     */
    @FunctionalInterface
    public interface SectionTest {

        boolean holdsOnlyAir(int sectionX, int sectionY, int sectionZ);
    }

    /**
     * How many rays a counting walk took and how many blocks it tested.
     */
    public static final class Counts {

        private long rays;
        private long blocks;

        public long rays() {
            return this.rays;
        }

        public long blocks() {
            return this.blocks;
        }
    }

    /**
     * Walks the ray between the two points of the context, testing only the blocks in sections that are not all air.
     */
    public static BlockHitResult clip(final BlockGetter blocks, final ClipContext context, final SectionTest air) {
        return clip(blocks, context, air, null);
    }

    /**
     * Walks the ray between the two points of the context, testing only the blocks in sections that are not all air.
     * <p>
     * The block and the fluid at each position are tested separately, and the nearer hit is taken.
     * </p>
     */
    public static BlockHitResult clip(final BlockGetter blocks, final ClipContext context, final SectionTest air, @Nullable final Counts counts) {
        // A ray is counted even when it ends at once with a miss.
        if (counts != null)
            counts.rays++;

        final var from = context.getFrom();
        final var to = context.getTo();

        // A ray of no length tests no block at all, not even the one it starts in.
        if (from.equals(to))
            return miss(context);

        // The end points are pushed slightly apart from each other.
        final var toX = Mth.lerp(-1.0e-7, to.x, from.x);
        final var toY = Mth.lerp(-1.0e-7, to.y, from.y);
        final var toZ = Mth.lerp(-1.0e-7, to.z, from.z);

        // Each end moves a ten-millionth of the path outward. From x 0 to x 10 gives fromX
        // -0.000001 and toX 10.000001, so a start on a block face begins in the block behind it.
        final var fromX = Mth.lerp(-1.0e-7, from.x, to.x);
        final var fromY = Mth.lerp(-1.0e-7, from.y, to.y);
        final var fromZ = Mth.lerp(-1.0e-7, from.z, to.z);

        var gridX = Mth.floor(fromX);
        var gridY = Mth.floor(fromY);
        var gridZ = Mth.floor(fromZ);

        final var pos = new BlockPos.MutableBlockPos(gridX, gridY, gridZ);

        // Whether the current section holds only air, so the ray can pass through it without a single state read.
        // Tracked by section so the test runs only when the ray enters a new one.
        var sectionX = SectionPos.blockToSectionCoord(gridX);
        var sectionY = SectionPos.blockToSectionCoord(gridY);
        var sectionZ = SectionPos.blockToSectionCoord(gridZ);
        var inAirSection = air.holdsOnlyAir(sectionX, sectionY, sectionZ);

        // The loop only tests blocks it steps into, so the starting block is tested here.
        if (!inAirSection) {
            final var start = test(blocks, context, pos, counts);
            if (start != null)
                return start;
        }

        final var pathX = toX - fromX;
        final var pathY = toY - fromY;
        final var pathZ = toZ - fromZ;

        final var stepX = Mth.sign(pathX);
        final var stepY = Mth.sign(pathY);
        final var stepZ = Mth.sign(pathZ);

        // The share of the whole path that one block along the axis takes: a path of 4 in x gives
        // 0.25. An axis the ray does not move along gets MAX_VALUE, so it is never stepped.
        final var distanceX = stepX == 0 ? Double.MAX_VALUE : (double) stepX / pathX;
        final var distanceY = stepY == 0 ? Double.MAX_VALUE : (double) stepY / pathY;
        final var distanceZ = stepZ == 0 ? Double.MAX_VALUE : (double) stepZ / pathZ;

        // The share of the path at which the ray first crosses a block boundary on each axis. With
        // fromX 2.3 moving up and distanceX 0.25, that is 0.7 × 0.25 = 0.175.
        var nextCrossX = distanceX * (stepX > 0 ? 1.0 - Mth.frac(fromX) : Mth.frac(fromX));
        var nextCrossY = distanceY * (stepY > 0 ? 1.0 - Mth.frac(fromY) : Mth.frac(fromY));
        var nextCrossZ = distanceZ * (stepZ > 0 ? 1.0 - Mth.frac(fromZ) : Mth.frac(fromZ));

        // Runs while some next crossing still lies within the path, at a share of 1 or less.
        while (nextCrossX <= 1.0 || nextCrossY <= 1.0 || nextCrossZ <= 1.0) {
            // Steps along the axis whose crossing comes first. On a tie Y wins over X, and Z wins
            // over both.
            if (nextCrossX < nextCrossY) {
                if (nextCrossX < nextCrossZ) {
                    gridX += stepX;
                    nextCrossX += distanceX;
                } else {
                    gridZ += stepZ;
                    nextCrossZ += distanceZ;
                }
            } else if (nextCrossY < nextCrossZ) {
                gridY += stepY;
                nextCrossY += distanceY;
            } else {
                gridZ += stepZ;
                nextCrossZ += distanceZ;
            }

            final var nextSectionX = SectionPos.blockToSectionCoord(gridX);
            final var nextY = SectionPos.blockToSectionCoord(gridY);
            final var nextZ = SectionPos.blockToSectionCoord(gridZ);

            // inAirSection carries over unchanged while the ray stays in one section.
            if (nextSectionX != sectionX || nextY != sectionY || nextZ != sectionZ) {
                sectionX = nextSectionX;
                sectionY = nextY;
                sectionZ = nextZ;
                inAirSection = air.holdsOnlyAir(sectionX, sectionY, sectionZ);
            }

            // The grid still advances through an air-only section, but its blocks are neither read
            // nor counted.
            if (inAirSection)
                continue;

            final var hit = test(blocks, context, pos.set(gridX, gridY, gridZ), counts);
            if (hit != null)
                return hit;
        }

        return miss(context);
    }

    /**
     * Tests the block and the fluid at a position against the ray, and returns the nearer hit, if any.
     */
    @Nullable
    private static BlockHitResult test(final BlockGetter blocks, final ClipContext context, final BlockPos pos, @Nullable final Counts counts) {
        if (counts != null)
            counts.blocks++;

        final var block = blocks.getBlockState(pos);
        final var fluid = blocks.getFluidState(pos);

        final var from = context.getFrom();
        final var to = context.getTo();

        // Both shapes are clipped against the context's own end points, not the pushed ones.
        final var hitBlock = blocks.clipWithInteractionOverride(from, to, pos, context.getBlockShape(block, blocks, pos), block);

        final var hitFluid = context.getFluidShape(fluid, blocks, pos).clip(from, to, pos);

        final var blockDistance = hitBlock == null ? Double.MAX_VALUE : from.distanceToSqr(hitBlock.getLocation());
        final var fluidDistance = hitFluid == null ? Double.MAX_VALUE : from.distanceToSqr(hitFluid.getLocation());

        // Ties go to the block. With no hit at all both distances are MAX_VALUE and the null block
        // hit is returned.
        return blockDistance <= fluidDistance ? hitBlock : hitFluid;
    }

    private static BlockHitResult miss(final ClipContext context) {
        final var direction = context.getFrom().subtract(context.getTo());
        // The miss sits at the end point, in the block containing it, facing back toward the
        // start.
        return BlockHitResult.miss(context.getTo(), Direction.getApproximateNearest(direction.x, direction.y, direction.z), BlockPos.containing(context.getTo()));
    }
}
