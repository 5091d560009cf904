// Stand-in for the game's RandomSource: the random number source the game hands around.
package net.minecraft.util;

import java.util.SplittableRandom;

/**
 * Both create methods give a SplittableRandom-based generator in this stub, while the game gives
 * its own linear congruential one, so the same seed yields a different sequence.
 */
public interface RandomSource {

    static RandomSource create() {
        return create(System.nanoTime());
    }

    static RandomSource create(final long seed) {
        return new Simple(seed);
    }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    /**
     * Gives origin when origin is not below bound in this stub, unlike the game, which throws
     * IllegalArgumentException.
     */
    default int nextInt(final int origin, final int bound) {
        return origin >= bound ? origin : origin + nextInt(bound - origin);
    }

    default int nextIntBetweenInclusive(final int min, final int max) {
        return nextInt(min, max + 1);
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default double triangle(final double mean, final double spread) {
        return mean + spread * (nextDouble() - nextDouble());
    }

    default float triangle(final float mean, final float spread) {
        return mean + spread * (nextFloat() - nextFloat());
    }

    /** A plain splittable generator. */
    final class Simple implements RandomSource {
        private SplittableRandom random;
        private double nextGaussian = Double.NaN;

        Simple(final long seed) {
            this.random = new SplittableRandom(seed);
        }

        @Override
        public RandomSource fork() {
            return new Simple(this.random.nextLong());
        }

        @Override
        public void setSeed(final long seed) {
            this.random = new SplittableRandom(seed);
            this.nextGaussian = Double.NaN;
        }

        @Override
        public int nextInt() {
            return this.random.nextInt();
        }

        @Override
        public int nextInt(final int bound) {
            return this.random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return this.random.nextLong();
        }

        @Override
        public boolean nextBoolean() {
            return this.random.nextBoolean();
        }

        @Override
        public float nextFloat() {
            return (this.random.nextInt() >>> 8) * 0x1.0p-24f;
        }

        @Override
        public double nextDouble() {
            return this.random.nextDouble();
        }

        @Override
        public double nextGaussian() {
            if (!Double.isNaN(this.nextGaussian)) {
                final double g = this.nextGaussian;
                this.nextGaussian = Double.NaN;
                return g;
            }
            double u, v, s;
            do {
                u = 2 * nextDouble() - 1;
                v = 2 * nextDouble() - 1;
                s = u * u + v * v;
            } while (s >= 1 || s == 0);
            final double m = StrictMath.sqrt(-2 * StrictMath.log(s) / s);
            this.nextGaussian = v * m;
            return u * m;
        }
    }
}
