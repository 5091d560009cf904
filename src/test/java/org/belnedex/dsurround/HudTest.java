package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// The HUD drawn in a frame: the diagnostics with the debug screen, the compass and clock for carried gear, the
/// portrait of the mob looked at and the light levels with their option on.
class HudTest {

    @Test
    void hudShowsOverlays(@TempDir final Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/dsurround.json"), "{\"lightLevelOptions\": {\"enableLightLevel\": true}}");

        final var out = GameRun.play(gameDir, List.of(), "frame", "give minecraft:compass", "give minecraft:clock",
                "spawn minecraft:zombie 0.5 64 5.5", "block 2 64 0 minecraft:torch", "weather thunder", "tick 100", "key F3", "tick 1", "frame",
                "key F1", "frame", "exit");

        final var frames = out.split("\\[host] key F1");
        // Nothing of the mod's before the debug screen, the gear and the mob.
        assertFalse(frames[0].split("\\[host] gave")[0].contains("[hud]"), out);
        final var hud = frames[0];
        assertTrue(hud.contains("[hud] text \"[Systems]\" at 2,2"), out);
        assertTrue(hud.contains("[hud] text \"Storm: "), out);
        assertTrue(hud.contains("(vanilla 1.00)\" at 2,11"), out);
        // Stacked in the bottom-right corner of the 427 x 240 GUI, the compass over the clock.
        assertTrue(hud.contains("[hud] text \"south 180°\" at 358,201"), out);
        assertTrue(hud.contains("[hud] text \"06:06\" at 388,222"), out);
        // The zombie five blocks ahead: hostile, at full health.
        assertTrue(hud.contains("[hud] entity minecraft:zombie at 10,10 28x28"), out);
        assertTrue(hud.contains("[hud] text \"Zombie\" at 49,13"), out);
        assertTrue(hud.contains("[hud] sprite minecraft:boss_bar/red_progress at 49,24 100x10"), out);
        assertTrue(hud.contains("[hud] text \"20 / 20\" at 78,25"), out);
        // The torch two blocks away, open sky above.
        assertTrue(hud.contains("[hud] text \"Block light 12, sky light 15\""), out);
        // F1 hides the whole HUD.
        assertFalse(frames[1].contains("[hud]"), out);
    }
}
