package org.belnedex.dsurround.effects.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/// The burners of a tick share one budget of tongues; the next tick has it whole again.
class FlameBudgetTest {

    @Test
    void burnersShareATicksBudget() {
        final var budget = new FlameBudget(10.0F);
        assertEquals(6.0F, budget.share(1L, 6.0F));
        assertEquals(4.0F, budget.share(1L, 6.0F));
        assertEquals(0.0F, budget.share(1L, 6.0F));
        assertEquals(6.0F, budget.share(2L, 6.0F));
    }
}
