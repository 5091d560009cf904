// Stand-in for the game's ChunkSource: the chunks a level has loaded, looked up by chunk coordinates.
package net.minecraft.world.level.chunk;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

public class ChunkSource {
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ChunkSource(final Collection<LevelChunk> chunks) {
        for (final LevelChunk chunk : chunks)
            this.chunks.put(chunk.getPos().toLong(), chunk);
    }

    /**
     * The loaded chunk at the chunk coordinates, or null if it is not loaded.
     */
    @Nullable
    public LevelChunk getChunkNow(final int x, final int z) {
        return this.chunks.get(ChunkPos.asLong(x, z));
    }
}
