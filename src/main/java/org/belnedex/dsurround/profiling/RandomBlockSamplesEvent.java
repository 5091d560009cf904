/*
 * A Java Flight Recorder event type: each one records, for one shell around the player over a
 * second, what the random block effects sampled and what came of it. Stack traces are off, and the
 * fields are package-private so code in this package can fill them before committing.
 */
package org.belnedex.dsurround.profiling;

import jdk.jfr.Category;
import jdk.jfr.Description;
import jdk.jfr.Event;
import jdk.jfr.Label;
import jdk.jfr.Name;
import jdk.jfr.StackTrace;

/**
 * What random block effects found in one shell around the player over a second.
 */
@Name("dsurround.RandomBlockSamples")
@Label("Random Block Samples")
@Category({"dsurround"})
@Description("What the random block effects sampled in one shell around the player over a second, and what came of it")
@StackTrace(false)
public final class RandomBlockSamplesEvent extends Event {

    @Label("Shell")
    @Description("Blocks out from the player")
    int shell;
    @Label("Ticks")
    int ticks;
    @Label("Range")
    int range;
    @Label("Samples")
    long samples;
    @Label("Tail Samples")
    long tailSamples;
    @Label("Effect Blocks")
    long effectBlocks;
    @Label("Starts")
    long starts;
    @Label("Sounds")
    long sounds;
    @Label("Particles")
    long particles;
}
