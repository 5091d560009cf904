// Stand-in for the game's LevelHeightAccessor: a level's vertical extent and its section numbering.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public interface LevelHeightAccessor {

    int getHeight();

    int getMinY();

    /**
     * The highest y a block can have, inclusive.
     */
    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default int getMinSectionY() {
        return SectionPos.blockToSectionCoord(getMinY());
    }

    default int getMaxSectionY() {
        return SectionPos.blockToSectionCoord(getMaxY());
    }

    default int getSectionsCount() {
        return getMaxSectionY() - getMinSectionY() + 1;
    }

    default int getSectionIndex(final int y) {
        return getSectionIndexFromSectionY(SectionPos.blockToSectionCoord(y));
    }

    default int getSectionIndexFromSectionY(final int sectionY) {
        return sectionY - getMinSectionY();
    }

    default int getSectionYFromSectionIndex(final int index) {
        return index + getMinSectionY();
    }

    default boolean isOutsideBuildHeight(final int y) {
        return y < getMinY() || y > getMaxY();
    }

    default boolean isOutsideBuildHeight(final BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }
}
