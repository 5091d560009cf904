// Stand-in for the game's LevelChunk: a chunk that belongs to a level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(final Level level, final ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() {
        return this.level;
    }
}
