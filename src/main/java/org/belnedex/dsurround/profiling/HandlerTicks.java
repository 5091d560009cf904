package org.belnedex.dsurround.profiling;

import org.jetbrains.annotations.Nullable;

/**
 * Passes each handler's time per client tick to a recording while one listens.
 */
public final class HandlerTicks {

    @Nullable
    private static volatile Sink sink;

    private HandlerTicks() {
    }

    /** Whether a recording is listening. */
    public static boolean isRecording() {
        return HandlerTicks.sink != null;
    }

    /** Hands one handler's time in a client tick to the listening recording, if any. */
    public static void ticked(final long tick, final String handler, final long nanos, final boolean ran) {
        // Read once into a local, so a stop between the check and the call cannot leave it null.
        final var sink = HandlerTicks.sink;
        if (sink != null)
            sink.ticked(tick, handler, nanos, ran);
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
