package org.belnedex.dsurround.processing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;

/// On a cold, clear morning a halo eases in around the sun and is drawn with the sky.
class HaloTest {

    @Test
    void coldClearMorningDrawsHalo(@TempDir final Path gameDir) throws Exception {
        // Every slot of the clock has its halo, so the morning of the first day has one.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/dsurround.json"), "{\"weatherOptions\": {\"sky\": {\"haloChance\": 100}}}");

        final var out = GameRun.play(gameDir, List.of(), "biome minecraft:snowy_plains", "time 1000", "frame", "tick 200", "frame", "exit");

        final var frames = out.split("\\[host\\] game time 200");
        final var halo = " halo -> Main / Color: dsurround:pipeline/halo, 1 draw, 3 vertices";
        // Not before it has eased in.
        assertFalse(frames[0].contains(halo), out);
        assertTrue(frames[1].contains(halo), out);
    }
}
