package org.belnedex.dsurround.effects.groundfog;

/**
 * What the {@link GroundFogField} reads from the level, column by column.
 */
public interface IGroundFogSource {

    /** The Y the mist lies on in the column: the first free block above the ground. */
    int groundHeight(int x, int z);

    /** The mist's density at the position, 0..1. */
    float density(int x, int y, int z);

    /** The packed light coordinates at the position: block light in bits 4-7, sky light in bits 20-23. */
    int light(int x, int y, int z);
}
