/*
 * Defines a Java Flight Recorder event with one effect's draw timings in milliseconds, the same
 * figures the diagnostics overlay shows.
 */
package org.belnedex.dsurround.profiling;

import jdk.jfr.Category;
import jdk.jfr.Description;
import jdk.jfr.Event;
import jdk.jfr.Label;
import jdk.jfr.Name;

@Name("dsurround.RenderTimer")
@Label("Render Timer")
@Category("Dynamic Surroundings")
@Description("How long a Dynamic Surroundings effect takes to draw, as the diagnostics overlay shows it")
public final class RenderTimerEvent extends Event {

  @Label("Effect")
  String effect;

  @Label("GPU average (ms)")
  double gpuAverage;

  @Label("GPU peak (ms)")
  double gpuPeak;

  @Label("CPU average (ms)")
  double cpuAverage;

  @Label("CPU peak (ms)")
  double cpuPeak;

  /**
   * When this is true, the averages cover a client tick rather than a frame, so they don't compare
   * directly with per-frame times.
   */
  @Label("Per tick")
  @Description("Measured once a client tick rather than once a frame (the clouds' field): its averages are a tick's")
  boolean perTick;

  /**
   * NaN rather than zero marks an effect that doesn't count, so a real zero stays distinct.
   */
  @Label("Count")
  @Description("How many of what the effect draws there were a frame, on average (Precipitation: drops in the area; Drops: drops drawn; Drops on the GPU: rain and snow drawn that way; Dust on the GPU: dust drawn that way; Damp Spots: spots; Window Streaks: drops on windows); NaN for an effect that doesn't count")
  double count;

}
