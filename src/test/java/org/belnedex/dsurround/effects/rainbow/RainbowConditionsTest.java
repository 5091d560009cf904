package org.belnedex.dsurround.effects.rainbow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/// A rainbow follows a storm that clears: not while it rains, not without a storm before, gone when the rain returns.
class RainbowConditionsTest {

    @Test
    void clearingAfterAStormHasARainbowUntilTheRainReturns() {
        final var conditions = new RainbowConditions();
        long time = 0;
        // Dry weather alone clears nothing.
        conditions.update(time++, 0F, 1F);
        assertFalse(conditions.isClearing());

        for (int i = 0; i < 100; i++)
            conditions.update(time++, 0.8F, 1F);
        assertFalse(conditions.isClearing());

        conditions.update(time++, 0F, 1F);
        assertTrue(conditions.hasRainbow());
        // A storm past heavy doubles the arch.
        assertTrue(conditions.secondary());
        assertEquals(1F, conditions.strength(time));

        conditions.update(time++, 0.5F, 1F);
        assertFalse(conditions.isClearing());
        assertEquals(0F, conditions.strength(time));
    }
}
