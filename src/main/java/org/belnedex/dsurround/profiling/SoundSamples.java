package org.belnedex.dsurround.profiling;

import java.util.concurrent.atomic.LongAdder;

import org.belnedex.dsurround.runtime.audio.EnhancedSoundProcessor;

/**
 * What enhanced sound processing cost over a second.
 */
final class SoundSamples {

    private static final LongAdder SOUNDS = new LongAdder();
    private static final LongAdder NANOS = new LongAdder();

    /** Sounds processed over one second and their time. */
    record Second(long sounds, long nanos) {
    }

    private SoundSamples() {
    }

    /** Whether sounds can be processed in this game at all. */
    static boolean isAvailable() {
        return EnhancedSoundProcessor.isAvailable();
    }

    static Second take() {
        return new Second(SOUNDS.sumThenReset(), NANOS.sumThenReset());
    }

    static void start() {
        take();
    }

    static void stop() {
    }
}
