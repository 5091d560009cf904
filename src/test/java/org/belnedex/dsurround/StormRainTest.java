/*
 * Plays 100 ticks of rain, then dumps the playing sounds and live particles. The mod's rain sounds
 * must be present, while vanilla's rain-above sound and its rain splash particles must be absent.
 * Both hooks behind this must report APPLIED after the run.
 */
package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.mixinutils.OptionalHook;

/// During rain the storm's rain sounds play in place of vanilla's, and vanilla's splashes are hidden under the
/// particle rain.
class StormRainTest {

    @Test
    void stormRainSoundsPlayAndSplashesHide(@TempDir final Path gameDir) throws Exception {
        // The "sounds" and "particles" lines print the current sound and particle lists, which the
        // assertions search.
        final var out = GameRun.play(gameDir, List.of(), "weather rain", "tick 100", "sounds", "particles", "exit");

        assertTrue(out.contains("[sound] dsurround:weather.rain weather "), out);
        assertTrue(out.contains("[sound] dsurround:weather.rain.medium weather "), out);
        // The missing vanilla sound and splash particles show that the mod's replacement took
        // effect, not just that its own effects were added.
        assertFalse(out.contains("[sound] minecraft:weather.rain.above "), out);
        assertFalse(out.contains("[particles] minecraft:rain "), out);

        assertEquals(OptionalHook.Status.APPLIED, OptionalHook.RAIN_SOUNDS.status());
        assertEquals(OptionalHook.Status.APPLIED, OptionalHook.RAIN_SPLASHES.status());
    }
}
