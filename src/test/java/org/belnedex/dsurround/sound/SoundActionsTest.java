package org.belnedex.dsurround.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;

/// Each sound's action decides whether the engine starts it: the water loop is blocked, a cow's repeat is culled.
class SoundActionsTest {

    @Test
    void blockedSoundNeverStartsAndACulledRepeatOnlyPastItsWindow(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of(), "music minecraft:block.water.ambient",
                "music minecraft:entity.cow.ambient", "music minecraft:entity.cow.ambient", "tick 25", "music minecraft:entity.cow.ambient", "sounds", "exit");

        assertFalse(out.contains("[sound] minecraft:block.water.ambient"), out);
        assertEquals(2, out.split("\\[sound] minecraft:entity.cow.ambient", -1).length - 1, out);
    }
}
