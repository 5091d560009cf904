package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// A biome without a dust devil entry starts none, however sandy the ground and however long the wait.
class ActorBiomeTest {

    @Test
    void noDustDevilOnPlainsSand(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of(), "fill -64 63 -64 63 63 63 minecraft:sand", "tick 8600", "/dsactor", "exit");

        assertTrue(out.contains("[CHAT] World actors: dust_devil 0,"), out);
    }
}
