package org.belnedex.dsurround.profiling;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.effects.RenderTimer;

/**
 * The game's frames while a recording runs: the time from each frame to the next, and what
 * drawing a frame costs, timed as the effects' render timers are so their shares compare.
 */
public final class FrameTimes {

    /** Brackets the drawing of each frame. */
    private static final RenderTimer DRAWING = new RenderTimer("Frame");

    private static volatile boolean recording;

    /** Frame times in nanoseconds since the last take. */
    private static long[] times = new long[64];
    private static int count;
    /** When the last frame began, or 0 before the first since start. */
    private static long lastFrame;

    /** One second of frames. Times are milliseconds. */
    record Second(int frames, double mean, double p95, double max, double gpu, double cpu) {
    }

    private FrameTimes() {
    }

    /** Draws a frame, timing it while a recording runs. */
    public static void frame(final Runnable draw) {
        if (!recording) {
            draw.run();
            return;
        }
        final long now = System.nanoTime();
        synchronized (FrameTimes.class) {
            if (lastFrame != 0) {
                if (count == times.length)
                    times = Arrays.copyOf(times, count * 2);
                times[count++] = now - lastFrame;
            }
            lastFrame = now;
        }
        DRAWING.time(draw);
    }

    /** The frames since the last take, or null when none came. */
    static synchronized @Nullable Second take() {
        if (count == 0)
            return null;
        final var sorted = Arrays.copyOf(times, count);
        Arrays.sort(sorted);
        final double mean = Arrays.stream(sorted).average().orElse(0) / 1E6D;
        // The same rank as the summary's tick percentile: 20 frames gives index 19.
        final double p95 = sorted[Math.min(count - 1, (int) (count * 0.95))] / 1E6D;
        final var second = new Second(count, mean, p95, sorted[count - 1] / 1E6D, DRAWING.getMSecs(), DRAWING.getCpuMSecs());
        count = 0;
        return second;
    }

    static synchronized void start() {
        count = 0;
        lastFrame = 0;
        recording = true;
    }

    static void stop() {
        recording = false;
    }
}
