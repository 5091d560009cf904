package org.belnedex.dsurround.effects.clouds;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/// The rank spreads the layered noise evenly: a cell's rank reaches `1 - coverage` on a `coverage` share of the cells,
/// which is how the field turns a cover's coverage into cloud.
class CloudNoiseTest {

    @Test
    void rankAboveOneLessCoverageHoldsOnCoverageShare() {
        for (final float coverage : new float[]{0.2F, 0.5F, 0.8F}) {
            int covered = 0;
            for (int x = 0; x < 400; x++)
                for (int z = 0; z < 400; z++)
                    if (CloudNoise.rank(CloudNoise.layered(x * CloudField.LOW_SCALE, z * CloudField.LOW_SCALE, 12.5, 0x6C6F77L)) >= 1.0F - coverage)
                        covered++;
            assertEquals(coverage, covered / 160_000.0F, 0.05F);
        }
    }
}
