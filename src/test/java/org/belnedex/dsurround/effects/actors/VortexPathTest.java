package org.belnedex.dsurround.effects.actors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/// A summon's echoed seed gives back the same path: the same seed, spot and wind make the same walk.
class VortexPathTest {

    @Test
    void seedRepeatsThePath() {
        final var first = VortexPath.of(VortexPath.DUST_DEVIL, 10.5, -3.5, 42L, 1.2F);
        final var again = VortexPath.of(VortexPath.DUST_DEVIL, 10.5, -3.5, 42L, 1.2F);
        final var other = VortexPath.of(VortexPath.DUST_DEVIL, 10.5, -3.5, 43L, 1.2F);

        assertEquals(first.lifetime(), again.lifetime());
        for (int age = 0; age < first.lifetime(); age += 50) {
            assertEquals(first.x(age), again.x(age));
            assertEquals(first.z(age), again.z(age));
        }
        assertNotEquals(first.x(first.lifetime() / 2), other.x(first.lifetime() / 2));
    }
}
