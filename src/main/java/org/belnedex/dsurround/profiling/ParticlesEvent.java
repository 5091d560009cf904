/*
 * Defines the per-second JFR event for one particle type, its fields matching one ParticleSamples
 * per-type counter set plus that second's shared tick and frame totals.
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
 * What one kind of particle cost, per second: how many its systems ticked and extracted, and what
 * both cost. One event per particle type rather than per particle.
 */
@Name("dsurround.Particles")
@Label("Particles")
@Category({"Dynamic Surroundings"})
@Description("What one kind of particle cost the CPU over a second: ticking it, and writing its quads each frame")
@StackTrace(false)
public final class ParticlesEvent extends Event {

    @Label("Type")
    @Description("The mod's particle class, or Others for every particle not the mod's")
    String type;
    // The same for every type's event in one second, since ticks are counted once for all particle
    // systems rather than per type.
    @Label("Ticks")
    @Description("Times the particles were ticked in the second")
    long ticks;
    @Label("Frames")
    @Description("Frames the particles were extracted for in the second")
    long frames;
    // A sum over the second's ticks, so 50 particles alive through 20 ticks gives 1000; dividing
    // by ticks gives the average live count.
    @Label("Ticked")
    @Description("Particles of the kind ticked, over all the ticks: per tick, how many there were")
    long ticked;
    // Timespan marks the value as nanoseconds so JFR tools show it as a duration.
    @Label("Tick Time")
    @Description("Time ticking them, over all the ticks")
    @Timespan(Timespan.NANOSECONDS)
    long tickTime;
    // Also summed per frame, so dividing by frames gives the average count in view.
    @Label("Extracted")
    @Description("Particles of the kind whose quads were written, over all the frames: those in view")
    long extracted;
    @Label("Extract Time")
    @Description("Time writing their quads, over all the frames")
    @Timespan(Timespan.NANOSECONDS)
    long extractTime;
}
