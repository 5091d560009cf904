/*
 * Writes a config that turns window frost and ground fog off, then plays through a cold night by
 * glass and a swamp at dawn. It checks that frames were drawn but neither effect appears in the
 * log.
 */
package org.belnedex.dsurround.processing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;

/// With their options off, neither window frost nor ground fog is drawn where they would be.
class FogAndFrostOffTest {

    @Test
    void optionsOffDrawNeither(@TempDir final Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/dsurround.json"),
                "{\"weatherOptions\": {\"enableWindowFrost\": false}, \"fogOptions\": {\"enableGroundFog\": false}}");
        // Waits for the frost pattern as WindowFrostTest does, so an unready texture can't be the
        // reason frost is missing.
        WindowFrostTest.awaitFrostTexture();

        // The first scene matches WindowFrostTest's frosted glass and the second matches
        // GroundFogTest's swamp dawn.
        final var out = GameRun.play(gameDir, List.of(), "biome minecraft:snowy_plains", "time 18000", "block 3 64 3 minecraft:glass",
                "tick 40", "frame 2", "biome minecraft:swamp", "time 23500", "tick 40", "frame", "exit");

        // Proves the terrain was rendered, so the missing effects aren't explained by missing
        // frames.
        assertTrue(out.contains("[frame] Solid terrain -> Main"), out);
        assertFalse(out.contains("window frost"), out);
        assertFalse(out.contains("ground fog"), out);
    }
}
