package org.belnedex.dsurround.effects.precipitation;

/**
 * The colour the rain is drawn in, each part from 0 to 1.
 *
 * @param red   the red part.
 * @param green the green part.
 * @param blue  the blue part.
 */
public record RainColor(float red, float green, float blue) {
}
