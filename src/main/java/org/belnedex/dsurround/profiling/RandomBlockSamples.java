package org.belnedex.dsurround.profiling;

import org.jetbrains.annotations.Nullable;

/**
 * Passes the random block effects' counts per tick to a recording while one listens.
 */
final class RandomBlockSamples {

    @Nullable
    private static volatile Sink sink;

    private RandomBlockSamples() {
    }

    /** Only one sink listens at a time; a second start replaces the first. */
    static void start(final Sink sink) {
        RandomBlockSamples.sink = sink;
    }

    static void stop() {
        RandomBlockSamples.sink = null;
    }

    @FunctionalInterface
    interface Sink {
        /** One tick's counts, six per shell out to the range. */
        void add(int range, int[] counts);
    }
}
