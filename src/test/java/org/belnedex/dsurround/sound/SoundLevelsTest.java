/*
 * Writes a config that sets the footsteps volume to 40, has the player walk over mud, and checks
 * that the vanilla step and the mod's wet-surface accent both play at 0.400.
 */
package org.belnedex.dsurround.sound;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;

/// The footsteps slider of the configuration sets the volume the engine plays a step at, accents included.
class SoundLevelsTest {

    @Test
    void footstepsSliderScalesSteps(@TempDir final Path gameDir) throws Exception {
        // Files.writeString does not create parent directories, so the config folder has to exist
        // first.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/dsurround.json"), "{\"soundOptions\": {\"categoryVolumes\": {\"footsteps\": 40}}}");

        final var out = GameRun.play(gameDir, List.of(), "block 1 63 0 minecraft:mud", "walk 1 0", "sounds", "exit");

        assertTrue(out.contains("[sound] minecraft:block.mud.step players 0.400 1.000"), out);
        assertTrue(out.contains("[sound] dsurround:footstep/wetsurface players 0.400 1.000"), out);
    }
}
