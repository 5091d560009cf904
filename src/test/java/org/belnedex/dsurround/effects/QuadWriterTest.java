/*
 * Writes vertices through QuadWriter in each of its two formats and reads the raw bytes back at
 * fixed offsets. This pins down each format's stride, the place of every field, the byte order of
 * the color, how the light value splits into two shorts, and when four vertices count as a
 * finished quad.
 */
package org.belnedex.dsurround.effects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

/// The bytes QuadWriter lays down match the vertex formats the pipelines read.
class QuadWriterTest {

    @Test
    void particleVertexLayout() {
        try (final var quads = new QuadWriter(QuadWriter.Format.PARTICLE)) {
            quads.begin(1);
            // A particle vertex takes 28 bytes: position (3 floats, 12 bytes), texture coordinates
            // (2 floats, 8 bytes), color (4 bytes) and light (4 bytes). So the color starts at
            // offset 20 and the light at offset 24.
            quads.vertex(1.0F, 2.0F, 3.0F, 0.25F, 0.75F, QuadWriter.color(1.0F, 0.0F, 0.0F, 1.0F), 0x00F000A0);
            quads.vertex(4.0F, 5.0F, 6.0F, 0.5F, 0.5F, 0);

            // The buffer is read in native byte order to match the order the writer used, so the
            // floats and shorts come back intact.
            final var bytes = quads.vertices().order(ByteOrder.nativeOrder());
            assertEquals(2 * 28, bytes.remaining());
            assertEquals(1.0F, bytes.getFloat(0));
            assertEquals(3.0F, bytes.getFloat(8));
            assertEquals(0.25F, bytes.getFloat(12));
            assertEquals(0.75F, bytes.getFloat(16));
            // Red, green, blue, alpha in memory order.
            assertEquals((byte) 0xFF, bytes.get(20));
            assertEquals(0, bytes.get(21));
            assertEquals((byte) 0xFF, bytes.get(23));
            // Block light in the low short, sky light in the high one.
            assertEquals(0xA0, bytes.getShort(24));
            assertEquals(0xF0, bytes.getShort(26));
            assertEquals(4.0F, bytes.getFloat(28));
            // Two vertices make no whole quad, so the count stays 0.
            assertEquals(0, quads.quadCount());
        }
    }

    @Test
    void positionTexColorVertexHasNoLight() {
        try (final var quads = new QuadWriter(QuadWriter.Format.POSITION_TEX_COLOR)) {
            quads.begin(1);
            for (int i = 0; i < 4; i++)
                quads.vertex(i, 0.0F, 0.0F, 0.0F, 0.0F, -1, 0x7FFF7FFF);

            final var bytes = quads.vertices().order(ByteOrder.nativeOrder());
            // With no light field, a vertex here takes 24 bytes: 12 for position, 8 for texture
            // coordinates and 4 for color.
            assertEquals(4 * 24, bytes.remaining());
            assertEquals(-1, bytes.getInt(20));
            // The second vertex begins at offset 24, where its x of 1.0 sits.
            assertEquals(1.0F, bytes.getFloat(24));
            // Four vertices make one quad.
            assertEquals(1, quads.quadCount());
        }
    }
}
