/*
 * Checks three pure helpers with worked values: the compass text for a yaw, the clock text for a
 * day time, and where the margin layout places its widgets.
 */
package org.belnedex.dsurround.gui.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import org.belnedex.dsurround.config.MarginPosition;

/// The rules the compass and clock rest on: the heading of a yaw, the time of a clock and where the widgets go.
class OverlayRulesTest {

    @Test
    void headingIsClockwiseFromNorth() {
        // Traced from these cases, the heading is the yaw plus 180, taken modulo 360. So 0 gives
        // 180 (south), -45 gives 135 (southeast) and 630 gives 810, which is 90 (east).
        assertEquals("south 180°", CompassOverlay.heading(0F));
        assertEquals("west 270°", CompassOverlay.heading(90F));
        assertEquals("north 0°", CompassOverlay.heading(180F));
        assertEquals("north 0°", CompassOverlay.heading(-180F));
        assertEquals("southeast 135°", CompassOverlay.heading(-45F));
        assertEquals("east 90°", CompassOverlay.heading(630F));
    }

    @Test
    void clockDayStartsAtSix() {
        // In these cases, tick 0 is 06:00 and 1000 ticks make an hour. So 18000 is 6 + 18 = 24,
        // shown as 00:00. 13500 is 19:30. 47999 reduced modulo 24000 is 23999, which gives 05:59.
        assertEquals("06:00", ClockOverlay.timeOfDay(0L));
        assertEquals("00:00", ClockOverlay.timeOfDay(18_000L));
        assertEquals("19:30", ClockOverlay.timeOfDay(13_500L));
        assertEquals("05:59", ClockOverlay.timeOfDay(47_999L));
    }

    @Test
    void marginStacksCompassOverClock() {
        // The expected Placement values are the exact coordinates MarginLayout.place returns for
        // these inputs.
        final var bottomRight = MarginLayout.place(MarginPosition.BOTTOM_RIGHT, 427, 240, 20, 20, 16, 16);
        assertEquals(new MarginLayout.Placement(411, 202, 413, 226), bottomRight);
        final var topLeft = MarginLayout.place(MarginPosition.TOP_LEFT, 427, 240, 20, 20, 0, 0);
        assertEquals(new MarginLayout.Placement(16, 16, 6, 26), topLeft);
    }
}
