package org.belnedex.dsurround.runtime.weather;

/**
 * The wind as the scene around the listener feels it, published each tick by {@link WindService} for particles
 * to drift with. Calm until published and after {@link #clear}.
 */
public final class SceneWind {

    private static volatile Wind wind;
    private static volatile double listenerX;
    private static volatile double listenerZ;

    private SceneWind() {
    }

    /** Publishes the wind around the listener. */
    public static void update(final Wind current, final double x, final double z) {
        listenerX = x;
        listenerZ = z;
        wind = current;
    }

    public static void clear() {
        wind = null;
    }

    /** The wind's velocity along x at a spot, gusts included, in blocks per tick. */
    public static float x(final double x, final double z) {
        final var current = wind;
        return current == null ? 0F : current.x() * current.gustFactor((float) (x - listenerX), (float) (z - listenerZ));
    }

    /** The wind's velocity along z at a spot, gusts included, in blocks per tick. */
    public static float z(final double x, final double z) {
        final var current = wind;
        return current == null ? 0F : current.z() * current.gustFactor((float) (x - listenerX), (float) (z - listenerZ));
    }

    /**
     * The velocity a tick of wind adds to something that keeps `friction` of its velocity each tick, so that it
     * drifts at the wind's speed where fully exposed.
     */
    public static float push(final float wind, final float exposure, final float friction) {
        return wind * exposure * (1F - friction);
    }
}
