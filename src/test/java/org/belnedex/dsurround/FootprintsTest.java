package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// A zombie walking over sand leaves footprints drawn with the entities; once it walks on onto stone, which takes no
/// prints, its feet carry the sand there as tracked prints, drawn apart from the plain ones. The player's walk leaves
/// prints on sand too, and none on stone before it.
class FootprintsTest {

    @Test
    void printsOnSandThenTrackedOnStone(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of(), "fill -2 63 2 6 63 6 minecraft:sand", "fill 7 63 2 14 63 6 minecraft:stone", "spawn minecraft:zombie -1.5 64 4.5", "tick 1",
                "frame", "move 2 0.25 0", "tick 20", "frame", "tick 20", "frame", "exit");

        final var frames = out.split("\\[frame\\] \\d+ draws");
        assertTrue(!frames[1].contains("dsurround:pipeline/footprints"), frames[1]);
        assertTrue(frames[2].contains("[frame] Entities -> Main / Color: dsurround:pipeline/footprints, 1 draw, "), frames[2]);
        assertTrue(frames[3].contains("[frame] Entities -> Main / Color: dsurround:pipeline/footprints, 2 draws, "), frames[3]);
    }

    @Test
    void playerWalkingOnStoneThenSand(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of(), "fill -3 63 -3 3 63 3 minecraft:stone", "fill 4 63 -3 9 63 3 minecraft:sand", "frame",
                "walk 3 0", "frame", "walk 4 0", "frame", "exit");

        final var frames = out.split("\\[frame\\] \\d+ draws");
        assertTrue(!frames[2].contains("dsurround:pipeline/footprints"), frames[2]);
        assertTrue(frames[3].contains("[frame] Entities -> Main / Color: dsurround:pipeline/footprints, 1 draw, "), frames[3]);
    }
}
