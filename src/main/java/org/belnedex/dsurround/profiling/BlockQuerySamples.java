package org.belnedex.dsurround.profiling;

import java.util.concurrent.atomic.LongAdder;

/**
 * What block and biome queries the mod issues, over a profiling recording: the block scanner's
 * sweeps, the ray traces the enhanced sound calculations cast, the random tickers' samples, and the
 * biome, temperature and precipitation lookups.
 */
public final class BlockQuerySamples {

    /** One kind of work over a second: its calls, the units it handled, and its time. */
    static final class Work {
        /**
         * take() resets the three adders one after another. An add that lands mid-take can put its
         * batch in one second and its time in the next.
         */
        private final LongAdder batches = new LongAdder();
        private final LongAdder units = new LongAdder();
        private final LongAdder nanos = new LongAdder();

        void add(final long elapsed, final long count) {
            this.batches.increment();
            this.units.add(count);
            this.nanos.add(elapsed);
        }

        Taken take() {
            return new Taken(this.batches.sumThenReset(), this.units.sumThenReset(), this.nanos.sumThenReset());
        }
    }

    record Taken(long batches, long units, long nanos) {
        /**
         * With no units it gives 0 rather than dividing by zero. For example, 1200 nanos over 4
         * units is 300.0.
         */
        double nanosPerUnit() {
            return this.units == 0
                    ? 0d
                    : nanos / (double) this.units;
        }
    }

    /** One kind of lookup, each timed on its own. */
    public static final class Lookup {
        private final Work work = new Work();

        private Lookup() {
        }

        /** The lookup's starting time, or 0 when nobody was recording to time against. */
        public long begin() {
            // Returning 0 tells end() to skip the lookup, so nanoTime is only read while
            // recording.
            return recording ? System.nanoTime() : 0L;
        }

        /** Times the lookup from {@link #begin}; nothing is recorded when that was 0. */
        public void end(final long began) {
            // A lookup begun while recording is still counted if recording stopped before it
            // ended.
            if (began != 0)
                add(System.nanoTime() - began);
        }

        /** Counts one lookup that took {@code nanos}. */
        void add(final long nanos) {
            this.work.add(nanos, 1L);
        }

        Taken take() {
            return this.work.take();
        }
    }

    /** What every kind of work did over one second. */
    record Second(Taken scanner, Taken rays, long raysTraced, Taken random,
                         Taken biome, Taken temperature, Taken precipitation,
                         Taken seasonTemperature, Taken seasonPrecipitation) {
    }

    private static final Work SCANNER = new Work();
    private static final Work RAYS = new Work();
    private static final java.util.concurrent.atomic.LongAdder RAYS_TRACED = new java.util.concurrent.atomic.LongAdder();
    private static final Work RANDOM = new Work();
    public static final Lookup BIOME = new Lookup();
    public static final Lookup TEMPERATURE = new Lookup();
    public static final Lookup PRECIPITATION = new Lookup();
    /** The season provider's questions. */
    public static final Lookup SEASON_TEMPERATURE = new Lookup();
    public static final Lookup SEASON_PRECIPITATION = new Lookup();

    /**
     * Volatile, so a flag set by start or stop is seen by every thread that calls begin or
     * isRecording.
     */
    private static volatile boolean recording;

    private BlockQuerySamples() {

    }

    public static boolean isRecording() {
        return recording;
    }

    /** The block scanner's tick: its time, and {@code blocks} the ones it read. */
    public static void scanned(final long nanos, final int blocks) {
        // A tick with no blocks records neither a batch nor its time.
        if (blocks > 0)
            SCANNER.add(nanos, blocks);
    }

    /** A calculation's ray tracing: its time, the rays it cast, and {@code blocks} they tested. */
    public static void traced(final long nanos, final long rays, final long blocks) {
        // Unlike Lookup, these add whether or not recording is on. Anything added while stopped is
        // cleared by the take in start.
        RAYS.add(nanos, blocks);
        RAYS_TRACED.add(rays);
    }

    /** The tick's random tickers: {@code samples} blocks they drew through the level. */
    public static void sampled(final long nanos, final int samples) {
        RANDOM.add(nanos, samples);
    }

    static Second take() {
        return new Second(SCANNER.take(), RAYS.take(), RAYS_TRACED.sumThenReset(), RANDOM.take(),
                BIOME.take(), TEMPERATURE.take(), PRECIPITATION.take(),
                SEASON_TEMPERATURE.take(), SEASON_PRECIPITATION.take());
    }

    static void start() {
        // Discards whatever built up before recording, so the first second holds only recorded
        // work.
        take();
        recording = true;
    }

    static void stop() {
        recording = false;
    }
}
