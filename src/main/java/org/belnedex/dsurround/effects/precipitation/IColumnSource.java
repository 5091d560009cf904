package org.belnedex.dsurround.effects.precipitation;

/**
 * What the level's columns tell the falling drops: where they land and what falls there.
 */
public interface IColumnSource {

    /** The first free height of the column, where a falling drop lands. */
    int groundHeight(int x, int z);

    /** What falls at the position. */
    PrecipitationKind precipitation(int x, int y, int z);
}
