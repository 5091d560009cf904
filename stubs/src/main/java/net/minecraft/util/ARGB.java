// Stand-in for the game's ARGB colour helpers: packing float channels into an ARGB int, reading them back, mixing two,
// swapping to ABGR.
package net.minecraft.util;

public final class ARGB {

    private ARGB() {
    }

    private static int channel(final float value) {
        return Mth.floor(Mth.clamp(value, 0.0F, 1.0F) * 255.0F);
    }

    public static int colorFromFloat(final float alpha, final float red, final float green, final float blue) {
        return channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue);
    }

    public static float redFloat(final int argb) {
        return (argb >> 16 & 0xFF) / 255.0F;
    }

    public static float greenFloat(final int argb) {
        return (argb >> 8 & 0xFF) / 255.0F;
    }

    public static float blueFloat(final int argb) {
        return (argb & 0xFF) / 255.0F;
    }

    /// The colour `t` of the way from `from` to `to`, each channel (alpha too) mixed as stored, in sRGB.
    public static int srgbLerp(final float t, final int from, final int to) {
        int mixed = 0;
        for (int shift = 0; shift < 32; shift += 8)
            mixed |= Math.round(Mth.lerp(t, from >>> shift & 0xFF, to >>> shift & 0xFF)) << shift;
        return mixed;
    }

    /// The same colour with red and blue swapped.
    public static int toABGR(final int argb) {
        return argb & 0xFF00FF00 | (argb & 0xFF0000) >> 16 | (argb & 0xFF) << 16;
    }
}
