package org.belnedex.dsurround.profiling;

import org.jetbrains.annotations.Nullable;

/**
 * Passes each handler's time per client tick to a recording while one listens.
 */
final class HandlerTicks {

    @Nullable
    private static volatile Sink sink;

    private HandlerTicks() {
    }

    /** Only one sink listens at a time; a second start replaces the first. */
    static void start(final Sink sink) {
        HandlerTicks.sink = sink;
    }

    static void stop() {
        HandlerTicks.sink = null;
    }

    @FunctionalInterface
    interface Sink {
        /** One handler's {@code nanos} in client tick {@code tick}; {@code ran} when it did its work. */
        void ticked(long tick, String handler, long nanos, boolean ran);
    }
}
