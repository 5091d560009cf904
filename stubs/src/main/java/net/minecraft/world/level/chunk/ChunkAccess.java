// Stand-in for the game's ChunkAccess: a 16-wide column of sections spanning the level's height.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;

    protected ChunkAccess(final ChunkPos chunkPos, final LevelHeightAccessor levelHeightAccessor) {
        this.chunkPos = chunkPos;
        this.levelHeightAccessor = levelHeightAccessor;
        this.sections = new LevelChunkSection[levelHeightAccessor.getSectionsCount()];
        for (int i = 0; i < this.sections.length; i++)
            this.sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() {
        return this.chunkPos;
    }

    public LevelChunkSection[] getSections() {
        return this.sections;
    }

    public LevelChunkSection getSection(final int index) {
        return this.sections[index];
    }

    @Override
    public int getHeight() {
        return this.levelHeightAccessor.getHeight();
    }

    @Override
    public int getMinY() {
        return this.levelHeightAccessor.getMinY();
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(final BlockPos pos) {
        return null;
    }

    /**
     * The state at the position, whose x and z are taken within this chunk; void air above or below the level.
     */
    @Override
    public BlockState getBlockState(final BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY()))
            return Blocks.VOID_AIR.defaultBlockState();
        return this.sections[getSectionIndex(pos.getY())].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    @Override
    public FluidState getFluidState(final BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY()))
            return Fluids.EMPTY.defaultFluidState();
        return this.sections[getSectionIndex(pos.getY())].getFluidState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /**
     * Sets the state at the position (x and z taken within this chunk) and returns the one it replaced, or null
     * when nothing changed.
     */
    @Nullable
    public BlockState setBlockState(final BlockPos pos, final BlockState state) {
        if (isOutsideBuildHeight(pos.getY()))
            return null;
        final BlockState old = this.sections[getSectionIndex(pos.getY())].setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        return old == state ? null : old;
    }

    /**
     * The y of the highest block in the column (chunk-local x and z) that the heightmap type counts, or one below
     * the level when none does.
     */
    public int getHeight(final Heightmap.Types type, final int x, final int z) {
        for (int index = this.sections.length - 1; index >= 0; index--) {
            final LevelChunkSection section = this.sections[index];
            if (section.hasOnlyAir())
                continue;
            for (int y = 15; y >= 0; y--)
                if (type.isOpaque().test(section.getBlockState(x & 15, y, z & 15)))
                    return SectionPos.sectionToBlockCoord(getSectionYFromSectionIndex(index), y);
        }
        return getMinY() - 1;
    }
}
