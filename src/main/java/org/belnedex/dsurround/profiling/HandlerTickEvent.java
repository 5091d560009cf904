/*
 * Declares the Flight Recorder event for one handler in one client tick. Its fields match the
 * arguments of HandlerTicks.Sink.ticked, with the time marked as a nanosecond timespan.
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
 * One handler's time in one client tick.
 */
@Name("dsurround.HandlerTick")
@Label("Handler Tick")
@Category({"dsurround"})
@Description("What one of dsurround's handlers took in a client tick")
@StackTrace(false)
public final class HandlerTickEvent extends Event {

    @Label("Tick")
    long tick;
    @Label("Handler")
    String handler;
    @Label("Time")
    @Timespan(Timespan.NANOSECONDS)
    long time;
    @Label("Ran")
    @Description("Whether the handler did its work in the tick")
    boolean ran;
}
