/*
 * Runs the game with sound_physics_remastered listed as installed, plays a jukebox record for 20
 * ticks and lists what is playing. The record must still play, while enhanced processing reports
 * itself off, never reports ready and holds no source contexts.
 */
package org.belnedex.dsurround.runtime.audio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;

/// With a mod installed that processes sounds itself, the mod's enhanced sounds stay off.
class EnhancedSoundsConflictTest {

    @Test
    void soundPhysicsTurnsEnhancedSoundsOff(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of("sound_physics_remastered"), "jukebox 0 64 6", "tick 20", "sounds", "exit");

        assertTrue(out.contains("Enhanced sound processing: off (sound_physics_remastered installed)"), out);
        assertFalse(out.contains("Enhanced sound processing ready"), out);
        assertTrue(out.contains("[playing] minecraft:music_disc.cat records"), out);
        // Checked after the run returns: both are static on EnhancedSoundProcessor.
        assertFalse(EnhancedSoundProcessor.isAvailable());
        assertTrue(EnhancedSoundProcessor.CONTEXTS.isEmpty());
    }
}
