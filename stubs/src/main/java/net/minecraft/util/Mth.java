// Stand-in for the game's Mth: the float and int math helpers the game's code uses.
package net.minecraft.util;

/**
 * Only some of the game's Mth helpers are declared in this stub, which uses exact java.lang.Math
 * where the game uses its own approximations.
 */
public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2.0F;
    public static final float TWO_PI = PI * 2.0F;
    public static final float DEG_TO_RAD = PI / 180.0F;
    public static final float SQRT_OF_TWO = (float) Math.sqrt(2.0);

    private Mth() {
    }

    /**
     * Exact Math.sin and Math.cos in this stub, unlike the game, whose sin and cos read a lookup
     * table, so results can differ slightly.
     */
    public static float sin(final double value) {
        return (float) Math.sin(value);
    }

    public static float cos(final double value) {
        return (float) Math.cos(value);
    }

    public static float sqrt(final float value) {
        return (float) Math.sqrt(value);
    }

    public static float invSqrt(final float value) {
        return 1.0F / (float) Math.sqrt(value);
    }

    public static double invSqrt(final double value) {
        return 1.0 / Math.sqrt(value);
    }

    public static int floor(final float value) {
        return (int) Math.floor(value);
    }

    public static int floor(final double value) {
        return (int) Math.floor(value);
    }

    public static long lfloor(final double value) {
        return (long) Math.floor(value);
    }

    public static int ceil(final float value) {
        return (int) Math.ceil(value);
    }

    public static int ceil(final double value) {
        return (int) Math.ceil(value);
    }

    public static int clamp(final int value, final int min, final int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static long clamp(final long value, final long min, final long max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(final float value, final float min, final float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(final double value, final double min, final double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(final float delta, final float start, final float end) {
        return start + delta * (end - start);
    }

    public static double lerp(final double delta, final double start, final double end) {
        return start + delta * (end - start);
    }

    public static float rotLerp(final float delta, final float start, final float end) {
        return start + delta * wrapDegrees(end - start);
    }

    public static float frac(final float value) {
        return value - floor(value);
    }

    public static double frac(final double value) {
        return value - lfloor(value);
    }

    public static int sign(final double value) {
        return value == 0.0 ? 0 : value > 0.0 ? 1 : -1;
    }

    public static double lengthSquared(final double x, final double y) {
        return x * x + y * y;
    }

    public static double lengthSquared(final double x, final double y, final double z) {
        return x * x + y * y + z * z;
    }

    public static float approach(final float value, final float target, final float step) {
        final float size = Math.abs(step);
        return value < target ? clamp(value + size, value, target) : clamp(value - size, target, value);
    }

    public static int wrapDegrees(final int degrees) {
        final int wrapped = Math.floorMod(degrees, 360);
        return wrapped >= 180 ? wrapped - 360 : wrapped;
    }

    public static float wrapDegrees(final float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F)
            wrapped -= 360.0F;
        if (wrapped < -180.0F)
            wrapped += 360.0F;
        return wrapped;
    }

    public static double wrapDegrees(final double degrees) {
        double wrapped = degrees % 360.0;
        if (wrapped >= 180.0)
            wrapped -= 360.0;
        if (wrapped < -180.0)
            wrapped += 360.0;
        return wrapped;
    }

    /**
     * Exact Math.atan2 in this stub, unlike the game's atan2, which is a table-based
     * approximation, so angles can differ slightly.
     */
    public static double atan2(final double y, final double x) {
        return Math.atan2(y, x);
    }
}
