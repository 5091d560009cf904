// Stand-in for the game's SectionPos: the position of a 16x16x16 section, with the block/section conversions.
package net.minecraft.core;

/**
 * Section coordinates are block coordinates shifted right by four, so block -1 lies in section -1
 * and block 16 in section 1. Positions pack into a long and back with the game's bit layout.
 */
public class SectionPos extends Vec3i {
    // Packed layout: x in the top 22 bits, z in the next 22, y in the low 20.
    private static final int BITS_XZ = 22;
    private static final int BITS_Y = 20;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1L;
    private static final long MASK_Y = (1L << BITS_Y) - 1L;
    private static final int SHIFT_Z = BITS_Y;
    private static final int SHIFT_X = BITS_Y + BITS_XZ;

    private SectionPos(final int x, final int y, final int z) {
        super(x, y, z);
    }

    public static SectionPos of(final int x, final int y, final int z) {
        return new SectionPos(x, y, z);
    }

    public static SectionPos of(final BlockPos pos) {
        return of(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static SectionPos of(final long packed) {
        return of(x(packed), y(packed), z(packed));
    }

    public static int blockToSectionCoord(final int block) {
        return block >> 4;
    }

    public static int blockToSectionCoord(final double block) {
        return (int) Math.floor(block) >> 4;
    }

    public static int sectionToBlockCoord(final int section) {
        return section << 4;
    }

    public static int sectionToBlockCoord(final int section, final int offset) {
        return (section << 4) + offset;
    }

    public static long asLong(final int x, final int y, final int z) {
        return (x & MASK_XZ) << SHIFT_X | (z & MASK_XZ) << SHIFT_Z | (y & MASK_Y);
    }

    public static int x(final long packed) {
        return (int) (packed >> SHIFT_X);
    }

    public static int y(final long packed) {
        return (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y));
    }

    public static int z(final long packed) {
        return (int) (packed << (64 - SHIFT_X) >> (64 - BITS_XZ));
    }

    public int x() {
        return getX();
    }

    public int y() {
        return getY();
    }

    public int z() {
        return getZ();
    }

    public long asLong() {
        return asLong(x(), y(), z());
    }
}
