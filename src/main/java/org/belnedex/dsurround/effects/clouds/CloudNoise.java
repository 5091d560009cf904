package org.belnedex.dsurround.effects.clouds;

import java.util.Arrays;
import java.util.SplittableRandom;

import net.minecraft.util.Mth;

import org.belnedex.dsurround.lib.random.Mixers;

/**
 * Smooth value noise over the cloud cells and time, its layered (fractal) form, and the rank that spreads the
 * layered noise evenly over 0..1, so that {@code rank >= 1 - coverage} holds on a {@code coverage} share of the
 * cells.
 */
final class CloudNoise {

    /** Octaves of the layered noise, each twice as fine and half as strong as the one before. */
    private static final int OCTAVES = 3;

    /** Samples of the layered noise the rank is read from. */
    private static final int SAMPLES = 4096;

    /** The layered noise at {@link #SAMPLES} scattered points, sorted. */
    private static final float[] SPREAD = spread();

    private CloudNoise() {
    }

    /** Value noise at a point in cells and time, 0..1, smooth in all three. */
    static float value(final double x, final double z, final double time, final long seed) {
        final int x0 = Mth.floor(x);
        final int z0 = Mth.floor(z);
        final int t0 = Mth.floor(time);
        final float fx = fade(x - x0);
        final float fz = fade(z - z0);
        final float ft = fade(time - t0);
        final float now = Mth.lerp(fz,
                Mth.lerp(fx, lattice(x0, z0, t0, seed), lattice(x0 + 1, z0, t0, seed)),
                Mth.lerp(fx, lattice(x0, z0 + 1, t0, seed), lattice(x0 + 1, z0 + 1, t0, seed)));
        final float next = Mth.lerp(fz,
                Mth.lerp(fx, lattice(x0, z0, t0 + 1, seed), lattice(x0 + 1, z0, t0 + 1, seed)),
                Mth.lerp(fx, lattice(x0, z0 + 1, t0 + 1, seed), lattice(x0 + 1, z0 + 1, t0 + 1, seed)));
        return Mth.lerp(ft, now, next);
    }

    /** {@link #OCTAVES} octaves of value noise, finer ones changing faster, averaged by weight into 0..1. */
    static float layered(final double x, final double z, final double time, final long seed) {
        float sum = 0.0F;
        float weights = 0.0F;
        float weight = 1.0F;
        double scale = 1.0;
        for (int octave = 0; octave < OCTAVES; octave++) {
            sum += weight * value(x * scale, z * scale, time * scale, seed + octave);
            weights += weight;
            weight *= 0.5F;
            scale *= 2.0;
        }
        return sum / weights;
    }

    /** The share of layered noise values below {@code layered}, 0..1. */
    static float rank(final float layered) {
        final int found = Arrays.binarySearch(SPREAD, layered);
        // The first sample at or above the value.
        final int above = found >= 0 ? found : -found - 1;
        if (above == 0) return 0.0F;
        if (above == SAMPLES) return 1.0F;
        final float low = SPREAD[above - 1];
        final float high = SPREAD[above];
        final float within = high > low ? (layered - low) / (high - low) : 1.0F;
        return (above - 1 + within) / (SAMPLES - 1);
    }

    private static float[] spread() {
        final SplittableRandom random = new SplittableRandom(0x73707265L);
        final float[] samples = new float[SAMPLES];
        for (int i = 0; i < SAMPLES; i++)
            samples[i] = layered(random.nextDouble(1_000.0), random.nextDouble(1_000.0), random.nextDouble(100.0), i);
        Arrays.sort(samples);
        return samples;
    }

    /** The noise at a lattice corner, 0..1. */
    private static float lattice(final int x, final int z, final int t, final long seed) {
        final long h = Mixers.splitMix64(seed ^ x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ t * 0x165667B19E3779F9L);
        return (h >>> 40) / (float) (1 << 24);
    }

    /** Eases a fraction so the noise has no creases at the lattice lines. */
    private static float fade(final double fraction) {
        final float f = (float) fraction;
        return f * f * (3.0F - 2.0F * f);
    }
}
