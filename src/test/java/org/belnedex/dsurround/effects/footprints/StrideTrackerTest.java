package org.belnedex.dsurround.effects.footprints;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/// Feet take turns every half stride walked, the leftover counting toward the next step; both land after the air.
class StrideTrackerTest {

    @Test
    void feetAlternateEveryHalfStride() {
        final var strides = new StrideTracker();
        assertEquals(StrideTracker.Step.NONE, strides.update(0.375, 0.0, true, 1.0));
        assertEquals(StrideTracker.Step.ONE, strides.update(0.25, 0.0, true, 1.0));
        final boolean first = strides.rightFoot();
        // 0.125 left over and 0.375 more make the next half stride.
        assertEquals(StrideTracker.Step.ONE, strides.update(0.0, 0.375, true, 1.0));
        assertEquals(!first, strides.rightFoot());
    }

    @Test
    void bothFeetLandAfterTheAir() {
        final var strides = new StrideTracker();
        assertEquals(StrideTracker.Step.NONE, strides.update(0.9, 0.0, false, 1.0));
        assertEquals(StrideTracker.Step.BOTH, strides.update(0.1, 0.0, true, 1.0));
        assertEquals(StrideTracker.Step.NONE, strides.update(0.4, 0.0, true, 1.0));
        assertEquals(StrideTracker.Step.ONE, strides.update(0.1, 0.0, true, 1.0));
    }
}
