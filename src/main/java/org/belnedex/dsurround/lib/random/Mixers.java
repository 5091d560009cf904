package org.belnedex.dsurround.lib.random;

/// Bit mixers that turn keys into well spread seeds.
public final class Mixers {

    private Mixers() {
    }

    /// The SplitMix64 step: the golden-ratio increment, then its finalizer.
    public static long splitMix64(final long key) {
        long z = key + 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
