package org.belnedex.dsurround.profiling;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.effects.aurora.Aurora;

/**
 * Passes the classic aurora's draws to a recording while one listens.
 */
final class AuroraSamples {

    @Nullable
    private static volatile Sink sink;

    private AuroraSamples() {
    }

    /** Only one sink listens at a time; a second start replaces the first. */
    static void start(final Sink sink) {
        AuroraSamples.sink = sink;
    }

    static void stop() {
        AuroraSamples.sink = null;
    }

    @FunctionalInterface
    interface Sink {
        /** One draw: the aurora, how strongly, the pixels covered of the {@code total}. */
        void add(Aurora aurora, float intensity, double pixels, int total);
    }
}
