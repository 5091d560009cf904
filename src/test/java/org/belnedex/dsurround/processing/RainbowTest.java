package org.belnedex.dsurround.processing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;

/// When the rain clears on a plain in the late afternoon, with the sun low enough for the arch, a rainbow is drawn.
class RainbowTest {

    @Test
    void rainClearingInTheAfternoonDrawsRainbow(@TempDir final Path gameDir) throws Exception {
        // Every clearing has its rainbow.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/dsurround.json"), "{\"weatherOptions\": {\"sky\": {\"rainbowChance\": 100}}}");

        // At day time 10000 the sun stands 30 degrees high, below the 43 the primary arch allows.
        final var out = GameRun.play(gameDir, List.of(), "biome minecraft:plains", "time 10000", "weather rain", "tick 200",
                "weather clear", "tick 300", "frame", "exit");

        assertTrue(out.contains(" rainbow -> Main / Color: dsurround:pipeline/rainbow, 1 draw, 3 vertices"), out);
    }
}
