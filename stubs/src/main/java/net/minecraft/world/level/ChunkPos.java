// Stand-in for the game's ChunkPos: a 16x16 column's position, with its block bounds.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public record ChunkPos(int x, int z) {

    public ChunkPos(final BlockPos pos) {
        this(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
    }

    public static long asLong(final int x, final int z) {
        return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32;
    }

    public long toLong() {
        return asLong(this.x, this.z);
    }

    public int getMinBlockX() {
        return SectionPos.sectionToBlockCoord(this.x);
    }

    public int getMinBlockZ() {
        return SectionPos.sectionToBlockCoord(this.z);
    }

    public int getMaxBlockX() {
        return SectionPos.sectionToBlockCoord(this.x, 15);
    }

    public int getMaxBlockZ() {
        return SectionPos.sectionToBlockCoord(this.z, 15);
    }

    public int getMiddleBlockX() {
        return SectionPos.sectionToBlockCoord(this.x, 8);
    }

    public int getMiddleBlockZ() {
        return SectionPos.sectionToBlockCoord(this.z, 8);
    }

    @Override
    public String toString() {
        return "[" + this.x + ", " + this.z + "]";
    }
}
