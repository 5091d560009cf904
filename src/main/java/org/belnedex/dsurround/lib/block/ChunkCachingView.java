package org.belnedex.dsurround.lib.block;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link BlockGetter} over a level that remembers the last chunk it read from.
 * <p>
 * Every read looks up the chunk to read from, so this only pays off if nearby
 * reads come in groups, as they do when walking a ray.
 * <p>
 * Not thread-safe.
 */
public final class ChunkCachingView implements BlockGetter {

    @Nullable
    private Level level;
    @Nullable
    private LevelChunk chunk;

    // The chunk coordinates of the cached chunk
    private int chunkX;
    private int chunkZ;

    // Pre-bound method reference used to skip air sections when walking rays. It is held as a field so its
    // creation cost is only paid once.
    private final RayWalk.SectionTest air = this::holdsOnlyAir;

    /**
     * Shared by every clip through this view and never reset here, so the counts keep growing
     * across walks and across levels.
     */
    private final RayWalk.Counts counts = new RayWalk.Counts();

    /**
     * Points the caching view at a level and drops the chunk it remembered from
     * the one before.
     */
    public void attach(Level level) {
        this.level = level;
        // Clearing the chunk matters even when its coordinates match, since the cache check trusts
        // the coordinates only while a chunk is held.
        this.chunk = null;
    }

    /**
     * Drops the reference to the level and the chunk remembered from it, so the
     * view does not keep a level alive.
     */
    public void detach() {
        this.level = null;
        this.chunk = null;
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(@NotNull final BlockPos pos) {
        // Ray walking needs no block entities.
        return null;
    }

    @Override
    @NotNull
    public BlockState getBlockState(@NotNull final BlockPos pos) {
        // Positions the level counts as out of bounds answer void air without a chunk lookup, so
        // they never replace the cached chunk.
        if (!this.level().isInValidBounds(pos))
            return Blocks.VOID_AIR.defaultBlockState();
        return this.chunk(pos).getBlockState(pos);
    }

    @Override
    @NotNull
    public FluidState getFluidState(@NotNull final BlockPos pos) {
        if (!this.level().isInValidBounds(pos))
            return Fluids.EMPTY.defaultFluidState();
        return this.chunk(pos).getFluidState(pos);
    }

    /**
     * Walks the ray with {@link RayWalk}, skipping sections that hold only air
     * and recording what was visited in {@link #rayCounts}.
     */
    @Override
    @NotNull
    public BlockHitResult clip(@NotNull final ClipContext context) {
        return RayWalk.clip(this, context, this.air, this.counts);
    }

    /**
     * The counts recorded by every walk through this view.
     */
    public RayWalk.Counts rayCounts() {
        return this.counts;
    }

    /**
     * Whether the section holds nothing but air. A section above or below the level counts as air, as
     * {@link #getBlockState} answers void air there.
     */
    boolean holdsOnlyAir(final int sectionX, final int sectionY, final int sectionZ) {
        final var level = this.level();
        // Checked before the section index is taken, as a section outside the level's height has
        // no index in the chunk.
        if (sectionY < level.getMinSectionY() || sectionY > level.getMaxSectionY())
            return true;

        // Goes through the same one-chunk cache as the block reads, so the section test and the
        // reads that follow in that column share one lookup.
        return this.chunk(sectionX, sectionZ).getSection(level.getSectionIndexFromSectionY(sectionY)).hasOnlyAir();
    }

    @Override
    public int getHeight() {
        return this.level().getHeight();
    }

    @Override
    public int getMinY() {
        return this.level().getMinY();
    }

    private Level level() {
        // Any read before attach or after detach fails here with a NullPointerException.
        return Objects.requireNonNull(this.level, "not attached to a level");
    }

    private LevelChunk chunk(final BlockPos pos) {
        return this.chunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    private LevelChunk chunk(final int x, final int z) {
        var chunk = this.chunk;
        // The stored coordinates mean nothing while no chunk is held, which is why attach and
        // detach only need to clear the chunk.
        if (chunk == null || x != this.chunkX || z != this.chunkZ) {
            chunk = this.level().getChunk(x, z);
            this.chunk = chunk;
            this.chunkX = x;
            this.chunkZ = z;
        }

        return chunk;
    }
}
