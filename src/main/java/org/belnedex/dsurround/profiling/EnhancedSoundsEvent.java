/*
 * Records enhanced sound processing as one Flight Recorder event per second. write takes whether
 * processing can run and a SoundSamples.Second, copies the second's sound count and nanoseconds
 * into a fresh event, and commits it.
 */
package org.belnedex.dsurround.profiling;

import jdk.jfr.Category;
import jdk.jfr.Description;
import jdk.jfr.Event;
import jdk.jfr.Label;
import jdk.jfr.Name;
import jdk.jfr.StackTrace;
import jdk.jfr.Timespan;

/**
 * Enhanced sound processing over a second.
 */
@Name("dsurround.EnhancedSounds")
@Label("Enhanced Sounds")
@Category({"dsurround"})
@Description("Enhanced sound processing over a second: whether it can run, the sounds processed and their time")
@StackTrace(false)
public final class EnhancedSoundsEvent extends Event {

    @Label("Available")
    boolean available;
    @Label("Sounds")
    long sounds;
    // Marked as a nanosecond timespan so recording tools show it as a duration; it holds
    // second.nanos() unchanged.
    @Label("Time")
    @Timespan(Timespan.NANOSECONDS)
    long time;

    static void write(final boolean available, final SoundSamples.Second second) {
        final var event = new EnhancedSoundsEvent();
        event.available = available;
        event.sounds = second.sounds();
        event.time = second.nanos();
        event.commit();
    }
}
