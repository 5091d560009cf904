package org.belnedex.dsurround.profiling;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.config.AuroraQuality;
import org.belnedex.dsurround.effects.aurora.RealisticAurora;

/**
 * Passes the realistic aurora's draws to a recording while one listens, and
 * does nothing otherwise: the drawing thread pays one volatile read when
 * nothing is recording.
 */
public final class RealisticAuroraSamples {
  /**
   * Volatile so a sink set or cleared by start and stop on one thread is seen by the drawing
   * thread.
   */
  @Nullable
  private static volatile Sink sink;

  private RealisticAuroraSamples() {}

  /** Whether a recording is listening. */
  public static boolean isRecording() {
    return RealisticAuroraSamples.sink != null;
  }

  /** Hands a draw to the listening recording, if any; {@code marchedShare} is passed on as given. */
  public static void drawn(final RealisticAurora aurora, final RealisticAurora.Moment moment, final AuroraQuality quality,
      final float strength, final int width, final int height, final double marchedShare) {
    // Read once into a local, so a stop between the null check and the call cannot leave it null.
    final var sink = RealisticAuroraSamples.sink;

    if (sink != null)
      sink.drawn(aurora, moment, quality, strength, width, height, marchedShare);
  }

  /**
   * Only one sink listens at a time; a second start replaces the first.
   */
  static void start(final Sink sink) {
    RealisticAuroraSamples.sink = sink;
  }

  static void stop() {
    RealisticAuroraSamples.sink = null;
  }

  @FunctionalInterface
  interface Sink {
    /** Receives one draw; {@code strength} is how strongly it was drawn. */
    void drawn(RealisticAurora aurora, RealisticAurora.Moment moment, AuroraQuality quality,
        float strength, int width, int height, double marchedShare);
  }
}
