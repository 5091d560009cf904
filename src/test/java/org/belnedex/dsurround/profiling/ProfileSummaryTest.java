package org.belnedex.dsurround.profiling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/// The headline: the effect with the largest share of drawing, a per-tick cost turned into a frame's.
class ProfileSummaryTest {

    @Test
    void headlineWeighsPerTickCostsAtTheFrameRate() {
        final var summary = new ProfileSummary();
        // 40 frames a second: a tick comes every other frame.
        summary.frame(new ProfileSummary.FrameSecond(40, 25, 30, 40, 4, 8));
        summary.timer("Clouds", 0.4, 0.8);
        // 3 ms a tick is 1.5 ms a frame: more than its parent, so it stays and leads.
        summary.timer("- Field", 3, 3, true);

        final var headline = summary.headline().orElseThrow();

        assertEquals(40, headline.fps());
        assertEquals("Clouds field", headline.effect());
        assertEquals(1.5 / 4, headline.gpuShare(), 1E-9);
        assertEquals(1.5 / 8, headline.cpuShare(), 1E-9);
    }
}
