// Stand-in for the game's EmptyLevelChunk: the all-air chunk a level answers for a column it has not loaded.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class EmptyLevelChunk extends LevelChunk {

    public EmptyLevelChunk(final Level level, final ChunkPos pos) {
        super(level, pos);
    }

    /**
     * Takes no block: the chunk stays empty.
     */
    @Override
    @Nullable
    public BlockState setBlockState(final BlockPos pos, final BlockState state) {
        return null;
    }
}
