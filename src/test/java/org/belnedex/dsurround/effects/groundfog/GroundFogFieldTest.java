package org.belnedex.dsurround.effects.groundfog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/// The field keeps the columns it holds as it follows the camera, reads only those that enter it or change, and
/// serves each cell from its own world column.
class GroundFogFieldTest {

    /// Ground heights varying by column, with changes set by the test; counts the columns read.
    private static final class Source implements IGroundFogSource {
        final Map<Long, Integer> changed = new HashMap<>();
        int reads;

        @Override
        public int groundHeight(final int x, final int z) {
            this.reads++;
            return this.changed.getOrDefault(((long) x << 32) ^ (z & 0xFFFFFFFFL), 60 + Math.floorMod(7 * x + 3 * z, 5));
        }

        @Override
        public float density(final int x, final int y, final int z) {
            return 1.0F;
        }

        @Override
        public int light(final int x, final int y, final int z) {
            return 0;
        }
    }

    @Test
    void followingTheCameraReadsOnlyTheEnteringColumns() {
        final var source = new Source();
        final var field = new GroundFogField();

        field.update(source, 0.5, 0.5, Float.NaN);
        assertEquals(33 * 33, source.reads);

        field.update(source, 1.5, -0.5, Float.NaN);
        // One new column of cells on the east and one new row on the north, sharing a corner.
        assertEquals(33 * 33 + 33 + 33 - 1, source.reads);
        assertEquals(-15, field.cellX(0));
        assertEquals(-17, field.cellZ(0));
        for (int j = 0; j < field.size(); j++)
            for (int i = 0; i < field.size(); i++)
                assertEquals(60 + Math.floorMod(7 * field.cellX(i) + 3 * field.cellZ(j), 5), field.height(i, j), 0.0F);
    }

    @Test
    void aChangedColumnIsReadAgain() {
        final var source = new Source();
        final var field = new GroundFogField();
        field.update(source, 0.5, 0.5, Float.NaN);
        final int version = field.version();

        source.changed.put((3L << 32) ^ (5 & 0xFFFFFFFFL), 70);
        field.columnChanged(3, 5);
        field.columnChanged(40, 5);
        field.update(source, 0.5, 0.5, Float.NaN);

        assertEquals(33 * 33 + 1, source.reads);
        assertEquals(70.0F, field.height(3 + 16, 5 + 16));
        assertEquals(version + 1, field.version());
    }
}
