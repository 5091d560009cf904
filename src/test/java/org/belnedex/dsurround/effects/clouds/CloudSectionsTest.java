package org.belnedex.dsurround.effects.clouds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

import org.belnedex.dsurround.runtime.weather.CloudCover;

/// A column that changes keeps what it shares with its old self among the settled vertices while the rest of it
/// fades among the changing ones; once the fade has ended the whole column is settled, up to its new top.
class CloudSectionsTest {

    @Test
    void growingColumnsFadeInAboveTheirSettledPartThenSettle() {
        final var field = new CloudField();
        final var sections = new CloudSections();
        final var thin = new CloudCover(0.3F, 0.0F, 4.0F, 4.0F, 0.0F, 0.0F);
        final var thick = new CloudCover(0.3F, 0.0F, 12.0F, 12.0F, 0.0F, 0.0F);

        field.update(thin, 0, 0, 8, 1.0, 1.0F, 0.0F, 0, 0, 1);
        assertTrue(sections.update(field));
        final int settled = sections.settledVertices();
        final int columns = field.count(CloudField.Layer.LOW);
        assertTrue(columns > 0 && settled > 0);
        assertTrue(top(sections) < 12.0F);
        assertEquals(0, sections.changingVertices());

        field.update(thick, 0, 0, 8, 1.0, 1.0F, 0.0F, 20, 0, 1);
        assertTrue(sections.update(field));
        assertEquals(columns, field.count(CloudField.Layer.LOW));
        assertEquals(settled, sections.settledVertices());
        // Each column's new top part: its top and four sides, its bottom resting on the settled part.
        assertEquals(columns * 5 * 4, sections.changingVertices());

        field.update(thick, 0, 0, 8, 1.0, 1.0F, 0.0F, 40, 0, 1);
        assertTrue(sections.update(field));
        assertEquals(0, sections.changingVertices());
        assertEquals(12.0F, top(sections));
    }

    /// Past the near band a column is sampled on one turn of three, so with one turn a cycle each far column follows
    /// a new cover within three updates.
    @Test
    void farColumnsFollowANewCoverWithOneTurnACycle() {
        final var field = new CloudField();
        final int radius = CloudField.NEAR_CELLS + 6;
        field.update(new CloudCover(0.3F, 0.0F, 4.0F, 4.0F, 0.0F, 0.0F), 0, 0, radius, 1.0, 1.0F, 0.0F, 0, 0, 1);
        final var thick = new CloudCover(0.3F, 0.0F, 12.0F, 12.0F, 0.0F, 0.0F);
        for (long tick = 20; tick <= 60; tick += 20)
            field.update(thick, 0, 0, radius, 1.0, 1.0F, 0.0F, tick, 0, 1);
        for (int j = 0; j < field.size(); j++)
            for (int i = 0; i < field.size(); i++)
                if (field.has(CloudField.Layer.LOW, i, j))
                    assertTrue(field.changeTick(i, j) > 0, i + ", " + j);
    }

    /// The highest settled vertex.
    private static float top(final CloudSections sections) {
        final var vertices = sections.settled().order(ByteOrder.nativeOrder());
        float top = Float.NEGATIVE_INFINITY;
        for (int vertex = 0; vertex < sections.settledVertices(); vertex++)
            top = Math.max(top, vertices.getFloat(vertex * 24 + 4));
        return top;
    }
}
