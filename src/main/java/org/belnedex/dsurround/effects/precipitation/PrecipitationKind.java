package org.belnedex.dsurround.effects.precipitation;

/**
 * What falls in a column: rain, snow, the dust of a dust storm, or nothing.
 */
public enum PrecipitationKind {
    NONE,
    RAIN,
    SNOW,
    DUST
}
