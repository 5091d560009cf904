/*
 * Writes a config with dynamic clouds off before the game runs. It then checks that the captured
 * frame draws vanilla's cloud pipeline and none of the mod's cloud passes.
 */
package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// With the dynamic clouds turned off in the configuration, vanilla's clouds are drawn.
class CloudsOffTest {

    @Test
    void vanillaCloudsWithDynamicCloudsOff(@TempDir final Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // Only this one key is written, and it is written before play starts the session.
        Files.writeString(gameDir.resolve("config/dsurround.json"), "{\"weatherOptions\": {\"sky\": {\"enableDynamicClouds\": false}}}");

        final var out = GameRun.play(gameDir, List.of(), "tick 40", "frame", "exit");

        assertTrue(out.contains("[frame] Clouds -> Main / Color: minecraft:pipeline/clouds, 1 draw, "), out);
        // The mod's pass label is lowercase " clouds -> ", while vanilla's is "Clouds -> ".
        // Contains is case-sensitive, so this catches only the mod's.
        assertTrue(!out.contains(" clouds -> "), out);
    }
}
