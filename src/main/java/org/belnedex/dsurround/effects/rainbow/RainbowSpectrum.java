/*
 * Simulates sunlight passing through a spherical droplet to build color tables for the primary and
 * secondary rainbow. create traces rays at each sampled wavelength, weights them by Fresnel
 * reflectance and bins them by deflection angle. The bins are then converted to light per solid
 * angle, blurred, mapped to white-balanced RGB, averaged down to SIZE entries and scaled by the
 * primary's peak. Each table holds interleaved RGB floats, three per entry, covering 0 to
 * MAX_DEGREES, and degreesOf and indexOf convert between entry index and angle.
 */
package org.belnedex.dsurround.effects.rainbow;

import static java.lang.Math.PI;
import static java.lang.Math.asin;
import static java.lang.Math.ceil;
import static java.lang.Math.cos;
import static java.lang.Math.exp;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

public final class RainbowSpectrum {

    /**
     * Number of entries per table, so each table holds SIZE * 3 floats.
     */
    public static final int SIZE = 256;
    public static final float MAX_DEGREES = 60F;

    /**
     * Standard deviation of the Gaussian blur; with 2048 bins over 60 degrees it equals 10.24
     * bins.
     */
    static final double BLUR_DEGREES = 0.3;

    private static final int FIRST_WAVELENGTH = 400;
    private static final int LAST_WAVELENGTH = 700;
    private static final int WAVELENGTH_STEP = 5;

    /**
     * RAYS impact parameters are traced per wavelength into BINS angular bins; toColors averages
     * BINS / SIZE = 8 bins per entry.
     */
    private static final int RAYS = 20000;
    private static final int BINS = 2048;

    /**
     * Interleaved RGB per entry, scaled so the primary's brightest channel is 1.
     */
    private final float[] primary;
    private final float[] secondary;

    private RainbowSpectrum(final float[] primary, final float[] secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Returns a copy of the array, so callers cannot alter the stored table.
     */
    public float[] primary() {
        return primary.clone();
    }

    public float[] secondary() {
        return secondary.clone();
    }

    /**
     * Angle at the center of an entry: index 0 gives 0.5 * 60 / 256, about 0.117 degrees.
     */
    public static float degreesOf(final int index) {
        return (index + 0.5F) * MAX_DEGREES / SIZE;
    }

    /**
     * Inverse of degreesOf by truncation: 42 degrees gives 179.2, so entry 179, and angles outside
     * the range clamp to entry 0 or 255.
     */
    public static int indexOf(final float degrees) {
        return Math.clamp((int) (degrees / MAX_DEGREES * SIZE), 0, SIZE - 1);
    }

    /**
     * Cubic in 1/wavelength, giving about 1.343 at 400 nm and 1.330 at 700 nm, so shorter
     * wavelengths bend more.
     */
    static double refractiveIndex(final double nanometers) {
        return 1.31279 + 15.762 / nanometers - 4382.0 / (nanometers * nanometers)
                + 1.1455e6 / (nanometers * nanometers * nanometers);
    }

    public static RainbowSpectrum create() {

        // 400 to 700 nm in 5 nm steps gives 61 wavelengths.
        final var count = (LAST_WAVELENGTH - FIRST_WAVELENGTH) / WAVELENGTH_STEP + 1;

        final var light1 = new double[count][BINS];
        final var light2 = new double[count][BINS];
        final var maxAngle = Math.toRadians(MAX_DEGREES);
        final var binAngle = maxAngle / BINS;

        for (var w = 0; w < count; w++) {

            final var n = refractiveIndex(FIRST_WAVELENGTH + w * WAVELENGTH_STEP);
            for (var k = 0; k < RAYS; k++) {

                // The impact parameter is sampled uniformly from the droplet's center (0) to
                // its edge (1); weighting each ray by its ring radius makes the incoming light
                // uniform per unit area of the droplet's cross section
                final var b = (k + 0.5) / RAYS;
                final var ring = b;
                final var i = asin(b);
                final var r = asin(b / n);

                final var cosI = cos(i);
                final var cosR = cos(r);

                // Fresnel reflectances for s and p polarization, computed from the incident and
                // refracted angles.
                final var rs = square((cosI - n * cosR) / (cosI + n * cosR));
                final var rp = square((cosR - n * cosI) / (cosR + n * cosI));

                // The primary path crosses the surface twice, losing (1 - R) each time, and
                // reflects once inside, keeping R; the secondary path reflects twice, hence R
                // squared; both average the two polarizations.
                final var once = (square(1 - rs) * rs + square(1 - rp) * rp) / 2;
                final var twice = (square(1 - rs) * rs * rs + square(1 - rp) * rp * rp) / 2;

                // Angle from the antisolar direction after one internal reflection and after two.
                final var theta1 = 4 * r - 2 * i;
                final var theta2 = PI + 2 * i - 6 * r;

                add(light1[w], theta1, binAngle, ring * once);
                add(light2[w], theta2, binAngle, ring * twice);
            }

            // Convert the light collected in each angular bin to light per unit solid angle,
            // which grows with the sine of the bin's angle
            perSolidAngle(light1[w], binAngle);
            perSolidAngle(light2[w], binAngle);
        }

        final var primary = toColors(light1, binAngle);
        final var secondary = toColors(light2, binAngle);

        // Both bows are scaled by the primary's peak so their relative brightness is kept
        var max = 0F;
        for (final var value : primary) {
            max = Math.max(max, value);
        }

        for (var j = 0; j < primary.length; j++) {
            primary[j] /= max;
            secondary[j] /= max;
        }

        return new RainbowSpectrum(primary, secondary);
    }

    private static void add(final double[] bins, final double theta, final double binAngle, final double weight) {
        // Truncation picks the bin, and angles below zero or at or past MAX_DEGREES are dropped,
        // so secondary rays near the droplet's center, whose angle is near 180 degrees, add
        // nothing.
        final var bin = (int) (theta / binAngle);
        if (bin >= 0 && bin < bins.length)
            bins[bin] += weight;
    }

    private static void perSolidAngle(final double[] bins, final double binAngle) {
        for (var j = 0; j < bins.length; j++) {
            // Bin centers start at half a bin, so the sine is never zero.
            bins[j] /= sin((j + 0.5) * binAngle);
        }
    }

    private static float[] toColors(final double[][] light, final double binAngle) {

        final var count = light.length;
        final var blurred = new double[count][];
        for (var w = 0; w < count; w++) {
            // Converts the blur width from degrees to bins, 10.24 with the current constants.
            blurred[w] = blur(light[w], toRadians(BLUR_DEGREES) / binAngle);
        }

        // RGB of a flat spectrum with one unit per wavelength; dividing by it later turns equal
        // light at every wavelength into equal channels.
        final var white = new double[3];
        for (var w = 0; w < count; w++) {
            addColor(white, FIRST_WAVELENGTH + w * WAVELENGTH_STEP, 1);
        }

        final var colors = new float[SIZE * 3];
        final var binsPerEntry = BINS / SIZE;
        final var rgb = new double[3];
        for (var index = 0; index < SIZE; index++) {

            rgb[0] = rgb[1] = rgb[2] = 0;
            for (var bin = index * binsPerEntry; bin < (index + 1) * binsPerEntry; bin++) {
                for (var w = 0; w < count; w++) {
                    // Dividing by binsPerEntry makes each entry the average of its 8 bins.
                    addColor(rgb, FIRST_WAVELENGTH + w * WAVELENGTH_STEP, blurred[w][bin] / binsPerEntry);
                }
            }

            for (var c = 0; c < 3; c++)
                rgb[c] /= white[c];

            // Pure spectral colors lie outside sRGB and give negative channels, which are clamped
            // to 0.
            clampNegatives(rgb);

            for (var c = 0; c < 3; c++)
                colors[index * 3 + c] = (float) rgb[c];
        }

        return colors;
    }

    private static double[] blur(final double[] bins, final double sigmaBins) {

        // The kernel spans three standard deviations each way: 10.24 bins gives a reach of 31 and
        // 63 taps.
        final var reach = (int) ceil(sigmaBins * 3);
        final var kernel = new double[reach * 2 + 1];
        var sum = 0D;
        for (var j = -reach; j <= reach; j++) {
            kernel[j + reach] = exp(-0.5 * square(j / sigmaBins));
            sum += kernel[j + reach];
        }

        final var out = new double[bins.length];
        for (var j = 0; j < bins.length; j++) {
            var value = 0D;
            for (var k = -reach; k <= reach; k++) {
                final var at = j + k;
                if (at >= 0 && at < bins.length)
                    value += bins[at] * kernel[k + reach];
            }
            // Bins beyond either end count as zero while the full kernel sum is still used, so
            // values near the ends are dimmed.
            out[j] = value / sum;
        }
        return out;
    }

    // Analytic fit of the CIE XYZ color matching functions, converted to linear sRGB
    private static void addColor(final double[] rgb, final double nm, final double amount) {

        final var x = 1.056 * lobe(nm, 599.8, 37.9, 31.0) + 0.362 * lobe(nm, 442.0, 16.0, 26.7)
                - 0.065 * lobe(nm, 501.1, 20.4, 26.2);

        final var y = 0.821 * lobe(nm, 568.8, 46.9, 40.5) + 0.286 * lobe(nm, 530.9, 16.3, 31.1);

        final var z = 1.217 * lobe(nm, 437.0, 11.8, 36.0) + 0.681 * lobe(nm, 459.0, 26.0, 13.8);

        rgb[0] += amount * (+3.2406 * x - 1.5372 * y - 0.4986 * z);
        rgb[1] += amount * (-0.9689 * x + 1.8758 * y + 0.0415 * z);
        rgb[2] += amount * (+0.0557 * x - 0.2040 * y + 1.0570 * z);
    }

    private static double lobe(final double nm, final double mean, final double below, final double above) {
        // Asymmetric Gaussian that uses the below width under the mean and the above width over
        // it, and equals 1 at the mean.
        final var t = (nm - mean) / (nm < mean ? below : above);
        return exp(-0.5 * t * t);
    }

    private static void clampNegatives(final double[] rgb) {
        for (var c = 0; c < 3; c++) {
            rgb[c] = Math.max(rgb[c], 0);
        }
    }

    private static double square(final double x) {
        return x * x;
    }
}
