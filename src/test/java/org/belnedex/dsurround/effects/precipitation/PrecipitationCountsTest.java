package org.belnedex.dsurround.effects.precipitation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/// The counts the precipitation rests on: a fractional expectation turned into tries, and caps scaled by area.
class PrecipitationCountsTest {

    @Test
    void triesRoundByTheRoll() {
        assertEquals(1, AfterRainDrips.tries(1.2F, 0.3F));
        assertEquals(2, AfterRainDrips.tries(1.2F, 0.1F));
        assertEquals(0, AfterRainDrips.tries(0.0F, 0.0F));
    }

    @Test
    void capsScaleByArea() {
        assertEquals(6000, PrecipitationField.forArea(6000, 16));
        assertEquals(24000, PrecipitationField.forArea(6000, 32));
        assertEquals(1, PrecipitationField.forArea(16, 2));
    }
}
