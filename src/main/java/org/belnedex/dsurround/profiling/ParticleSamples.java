package org.belnedex.dsurround.profiling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

/**
 * What the particle systems cost the CPU: how many particles were ticked, how many had their quads
 * written, and what both cost, per particle type and second.
 */
public final class ParticleSamples {

    /** The type's name for every particle that is not the mod's. */
    static final String OTHERS = "Others";

    private static final String OURS = "org.belnedex.dsurround.";

    /** One particle type's counters over a second. */
    static final class Counters {
        final String type;
        final LongAdder ticked = new LongAdder();
        final LongAdder tickNanos = new LongAdder();
        final LongAdder extracted = new LongAdder();
        final LongAdder extractNanos = new LongAdder();

        Counters(final String type) {
            this.type = type;
        }
    }

    /** One particle type's counters, as taken for a second's events. */
    record Taken(String type, long ticked, long tickNanos, long extracted, long extractNanos) {
    }

    /** What the particle systems did over one second. */
    record Second(long ticks, long frames, List<Taken> types) {
    }

    // Counters per particle type name.
    private static final Map<String, Counters> BY_TYPE = new ConcurrentHashMap<>();

    /**
     * Static fields initialize top to bottom, so BY_TYPE must stay declared above this line.
     */
    private static final Counters OTHER = counters(OTHERS);
    /**
     * ClassValue caches the result per class, so the prefix test and map lookup run once per
     * particle class. Every class outside the mod shares OTHER.
     */
    private static final ClassValue<Counters> OF_CLASS = new ClassValue<>() {
        @Override
        protected Counters computeValue(final Class<?> type) {
            // Counters are keyed by the simple name. Mod classes with the same simple name in
            // different packages share one entry, and one named Others shares OTHER's.
            return type.getName().startsWith(OURS)
                    ? counters(nameOf(type))
                    : OTHER;
        }
    };

    private static final LongAdder TICKS = new LongAdder();
    private static final LongAdder FRAMES = new LongAdder();

    private static volatile boolean recording;

    private ParticleSamples() {

    }

    private static Counters counters(final String type) {
        return BY_TYPE.computeIfAbsent(type, Counters::new);
    }

    /** The event's name for a particle class: the class' simple name. */
    static String nameOf(final Class<?> type) {
        final var name = type.getName();
        // For example, a.b.Outer$Inner gives Outer$Inner. A name without a dot gives -1 + 1 = 0
        // and stays whole.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static boolean isRecording() {
        return recording;
    }

    /**
     * Counts whether or not recording is on. start() clears what built up while stopped.
     */
    public static void ticked(final Object particle, final long nanos) {
        final var counters = OF_CLASS.get(particle.getClass());
        counters.ticked.increment();
        counters.tickNanos.add(nanos);
    }

    public static void extracted(final Object particle, final long nanos) {
        final var counters = OF_CLASS.get(particle.getClass());
        counters.extracted.increment();
        counters.extractNanos.add(nanos);
    }

    public static void tick() {
        TICKS.increment();
    }

    public static void frame() {
        FRAMES.increment();
    }

    static Second take() {
        final var types = new ArrayList<Taken>();
        for (final var counters : BY_TYPE.values()) {
            final long ticked = counters.ticked.sumThenReset();
            final long tickNanos = counters.tickNanos.sumThenReset();
            final long extracted = counters.extracted.sumThenReset();
            final long extractNanos = counters.extractNanos.sumThenReset();
            // A type that did nothing this second is left out of the events, but its counters stay
            // in the map.
            if (ticked != 0 || extracted != 0)
                types.add(new Taken(counters.type, ticked, tickNanos, extracted, extractNanos));
        }
        return new Second(TICKS.sumThenReset(), FRAMES.sumThenReset(), types);
    }

    static void start() {
        take();
        recording = true;
    }

    static void stop() {
        recording = false;
    }
}
