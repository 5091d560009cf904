/*
 * Records one second of frames as a Flight Recorder event. write copies each component of a
 * FrameTimes.Second, already in milliseconds, into the matching field and commits the event.
 */
package org.belnedex.dsurround.profiling;

import jdk.jfr.Category;
import jdk.jfr.Description;
import jdk.jfr.Event;
import jdk.jfr.Label;
import jdk.jfr.Name;
import jdk.jfr.StackTrace;

/**
 * The frames of one second: how many, how long they took, and what drawing them cost.
 */
@Name("dsurround.Frames")
@Label("Frames")
@Category({"dsurround"})
@Description("The frames of a second: their count, their times from one frame to the next, and what drawing them cost")
@StackTrace(false)
public final class FramesEvent extends Event {

    @Label("Frames")
    int frames;
    @Label("Mean (ms)")
    double mean;
    // FrameTimes.take picks the sorted time at index min(count - 1, (int) (count * 0.95)): 100
    // frames give index 95, and 10 frames give index 9, the longest.
    @Label("95th Percentile (ms)")
    double p95;
    @Label("Longest (ms)")
    double max;
    @Label("Drawing GPU (ms)")
    @Description("A frame's drawing time on the GPU, averaged as the render timers are")
    double gpu;
    @Label("Drawing CPU (ms)")
    @Description("A frame's drawing time on the CPU, averaged as the render timers are")
    double cpu;

    // Needs a non-null second; FrameTimes.take returns null when no frames came.
    static void write(final FrameTimes.Second second) {
        final var event = new FramesEvent();
        event.frames = second.frames();
        event.mean = second.mean();
        event.p95 = second.p95();
        event.max = second.max();
        event.gpu = second.gpu();
        event.cpu = second.cpu();
        event.commit();
    }
}
