package org.belnedex.dsurround.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import org.belnedex.dsurround.effects.aurora.Aurora;
import org.belnedex.dsurround.effects.aurora.AuroraActivity;
import org.belnedex.dsurround.effects.aurora.CinematicAurora;
import org.belnedex.dsurround.effects.aurora.RealisticAurora;

/// The rules the aurora handler rests on.
class AuroraHandlerTest {

    /// Sunset and the last tick before sunrise fall in one night, which shows one display; the next sunset starts another.
    @Test
    void sameNightShowsSameDisplay() {
        final long dusk = AuroraHandler.nightOf(3 * 24000L + 12000L);
        final long dawn = AuroraHandler.nightOf(3 * 24000L + 23999L);
        final long next = AuroraHandler.nightOf(4 * 24000L + 12000L);
        assertEquals(dusk, dawn);
        assertEquals(RealisticAurora.create(dusk, 10), RealisticAurora.create(dawn, 10));
        assertEquals(CinematicAurora.create(dusk), CinematicAurora.create(dawn));
        assertEquals(Aurora.create(dusk), Aurora.create(dawn));
        assertNotEquals(RealisticAurora.create(dusk, 10), RealisticAurora.create(next, 10));
    }

    /// Through the night a storm passes growth, breakup, expansion and recovery in that order, and a held phase is met
    /// at the progress it is held at.
    @Test
    void phasesFollowTheLifecycle() {
        for (long night = 0; night < 50; night++) {
            final var aurora = RealisticAurora.create(night, 0).withActivity(AuroraActivity.STORM);
            int last = 0;
            for (float angle = 90.0F; angle <= 270.0F; angle += 0.5F) {
                final int phase = aurora.at(AuroraHandler.nightProgress(angle)).phase().ordinal();
                assertTrue(phase == last || phase == last + 1, "night " + night + " at " + angle);
                last = phase;
            }
            assertEquals(RealisticAurora.Phase.RECOVERY.ordinal(), last);
            for (final var phase : RealisticAurora.Phase.values())
                assertEquals(phase, aurora.at(aurora.progressOf(phase)).phase());
        }
    }

    /// Fog at or past the render distance hides nothing; fog closing in fades the sky effects with it.
    @Test
    void fogFadesTheSkyEffects() {
        assertEquals(1.0F, AuroraHandler.fogVisibility(128.0F, 128.0F));
        assertEquals(1.0F, AuroraHandler.fogVisibility(512.0F, 128.0F));
        assertEquals(0.5F, AuroraHandler.fogVisibility(64.0F, 128.0F));
        assertEquals(0.0F, AuroraHandler.fogVisibility(0.0F, 128.0F));
    }
}
