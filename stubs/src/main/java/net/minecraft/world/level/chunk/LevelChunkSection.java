// Stand-in for the game's LevelChunkSection: the 16x16x16 block states of one section of a chunk.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

public class LevelChunkSection {
    public static final int SECTION_SIZE = 16;

    // One state for the whole section until a block differs; then one state per block, indexed y, z, x.
    private BlockState uniform;
    @Nullable
    private BlockState[] states;
    private int nonAir;

    public LevelChunkSection() {
        this(Blocks.AIR.defaultBlockState());
    }

    public LevelChunkSection(final BlockState fill) {
        this.uniform = fill;
        this.nonAir = fill.isAir() ? 0 : SECTION_SIZE * SECTION_SIZE * SECTION_SIZE;
    }

    public BlockState getBlockState(final int x, final int y, final int z) {
        return this.states == null ? this.uniform : this.states[index(x, y, z)];
    }

    public FluidState getFluidState(final int x, final int y, final int z) {
        return getBlockState(x, y, z).getFluidState();
    }

    /**
     * Sets the state at the section-local position and returns the one it replaced.
     */
    public BlockState setBlockState(final int x, final int y, final int z, final BlockState state) {
        if (this.states == null) {
            if (state == this.uniform)
                return state;
            this.states = new BlockState[SECTION_SIZE * SECTION_SIZE * SECTION_SIZE];
            Arrays.fill(this.states, this.uniform);
        }
        final int index = index(x, y, z);
        final BlockState old = this.states[index];
        this.states[index] = state;
        if (!old.isAir())
            this.nonAir--;
        if (!state.isAir())
            this.nonAir++;
        return old;
    }

    public boolean hasOnlyAir() {
        return this.nonAir == 0;
    }

    private static int index(final int x, final int y, final int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }
}
