/*
 * Plays a session that captures one frame in clear weather and another after 300 ticks of rain. It
 * splits the output at the weather change to compare the two. The vertex count of the mod's main
 * cloud pass measures how much cloud was drawn, and rain must raise it by more than half. Finally,
 * the CloudHandler's cover must report a closed, lowered, darkened deck.
 */
package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.mixinutils.OptionalHook;
import org.belnedex.dsurround.processing.CloudHandler;

/// The mod's clouds are drawn in place of vanilla's, and rain thickens them.
class CloudsTest {

    private static final String VANILLA = "Clouds -> Main / Color: minecraft:pipeline/clouds,";
    /**
     * Captures the vertex count of the main cloud pass. The depth pass is named clouds_depth, so
     * the comma after "clouds" keeps it from matching.
     */
    private static final Pattern SETTLED = Pattern.compile(" clouds -> Main / Color: dsurround:pipeline/clouds, 1 draw, (\\d+) vertices");

    @Test
    void dynamicCloudsReplaceVanillasAndRainThickensThem(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of(), "tick 40", "frame", "weather rain", "tick 300", "frame", "exit");

        // Everything before the weather command's chat line is the clear part. The rest, from that
        // line on, is the rain part.
        final var clear = out.substring(0, out.indexOf("[CHAT] Set the weather to rain"));
        final var rain = out.substring(clear.length());
        assertEquals(OptionalHook.Status.APPLIED, OptionalHook.DYNAMIC_CLOUDS.status());
        assertTrue(!out.contains(VANILLA), out);
        assertTrue(clear.contains("dsurround:pipeline/clouds_depth, 1 draw"), out);
        final int clearVertices = settled(clear);
        assertTrue(clearVertices > 0, out);
        // This uses integer arithmetic: with 100 clear vertices, rain must draw more than 150.
        assertTrue(settled(rain) > clearVertices * 3 / 2, out);
        final var cover = ContainerManager.resolve(CloudHandler.class).cover();
        // Rain closes the deck, drops its base and darkens it.
        assertTrue(cover.coverage() > 0.8F && cover.baseDrop() > 0.0F && cover.overcast() > 0.0F, cover.toString());
    }

    private static int settled(final String frame) {
        final var found = SETTLED.matcher(frame);
        assertTrue(found.find(), frame);
        return Integer.parseInt(found.group(1));
    }
}
