/*
 * Checks Wind's conversions between compass point names and bearings in degrees, and a wind's
 * components and percentage speed.
 */
package org.belnedex.dsurround.runtime.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class WindTest {

    @Test
    void compassPointsAndBearingsAgree() {
        // Every point survives the round trip through its bearing.
        for (final var point : Wind.compassPoints())
            assertEquals(point, Wind.compassPoint(Wind.bearingOf(point)));
        // Names are accepted in upper case but given back in lower case.
        assertEquals(90F, Wind.bearingOf("EAST"));
        assertEquals("north", Wind.compassPoint(350F));
        // Both 350 and -10 give north, so bearings wrap around the circle.
        assertEquals("north", Wind.compassPoint(-10F));
        assertEquals("southwest", Wind.compassPoint(230F));
        assertThrows(IllegalArgumentException.class, () -> Wind.bearingOf("up"));
    }

    @Test
    void eastWindBlowsAlongPlusXAndPercentsRoundTrip() {
        final var wind = new Wind();
        wind.setBearing(Wind.bearingOf("east"));
        wind.setSpeed(Wind.speedOfPercent(150));
        assertEquals(150, Wind.percentOfFullStorm(wind.speed()));
        // An east wind puts all its speed on x and none on z.
        assertEquals(wind.speed(), wind.x(), 1e-6F);
        assertEquals(0F, wind.z(), 1e-6F);
        // Clearing drops the set flag but keeps the speed.
        wind.clearSet();
        assertEquals(false, wind.isSet());
        // The set wind is where the weather's wind eases on from.
        assertEquals(150, Wind.percentOfFullStorm(wind.speed()));
    }
}
