package org.belnedex.dsurround.effects.precipitation;

/**
 * How much larger than their own size rain drops and snowflakes are drawn.
 *
 * @param rain the size scale of the rain.
 * @param snow the size scale of the snow.
 */
public record DropScales(float rain, float snow) {
}
