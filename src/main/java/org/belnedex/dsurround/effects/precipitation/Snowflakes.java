package org.belnedex.dsurround.effects.precipitation;

/**
 * The snowflake shapes of the snow texture.
 */
public final class Snowflakes {

    private Snowflakes() {
    }

    /**
     * One flake shape: the square of the texture it covers and its size.
     *
     * @param u0   the left texture coordinate.
     * @param v0   the top texture coordinate.
     * @param u1   the right texture coordinate.
     * @param v1   the bottom texture coordinate.
     * @param size the flake's size in texels; the largest flake draws at full size, smaller ones in proportion.
     */
    public record Flake(float u0, float v0, float u1, float v1, int size) {
    }
}
