/*
 * Drives the config screen through scripted button presses with Cloth Config loaded. It checks the
 * screen dumps before and after the Performance preset is chosen, then reads the saved JSON. A
 * listener on the config-changed event collects each configuration it fires. That lets the test
 * assert that saving fires it exactly once, with ground fog off.
 */
package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.eventing.IConfigChangedEvent;

/// The player opens the config screen from the mods list, reads the credits, picks a preset and saves.
class ConfigScreenTest {

    @Test
    void presetChosenAndSaved(@TempDir final Path gameDir) throws Exception {
        final List<Configuration> changed = new ArrayList<>();
        // Registered before play, so every change fired during the session is collected.
        IConfigChangedEvent.EVENT.register(changed::add);

        // The presses run in order: the credits page opens and closes before Features and the
        // aurora toggle are touched.
        final var out = GameRun.play(gameDir, List.of("cloth_config"), "screen", "press Credits", "press Done", "press Features", "press Enable auroras", "press Save", "exit");

        assertTrue(out.contains("[screen]     Features: None"), out);
        assertTrue(out.contains("[screen]     Enable ground fog: true"), out);
        // The credits come from the mod's credits.md, through the markdown parser.
        assertTrue(out.contains("[screen] Credits\n"), out);
        assertTrue(out.contains("[screen]   \u2022 Everyone who played it and said what broke."), out);
        assertTrue(out.contains("[screen]     Features: Performance"), out);
        assertTrue(out.contains("[screen]     Enable auroras: false"), out);
        // Saving goes back to the parent: no screen.
        assertTrue(out.contains("[screen] none\n"), out);

        final var file = Files.readString(gameDir.resolve("config/dsurround.json"));
        // Neither ground fog nor precipitation density was pressed directly, so these saved values
        // come from choosing the preset.
        assertTrue(file.contains("\"enableGroundFog\": false"), file);
        assertTrue(file.contains("\"precipitationDensity\": 50"), file);
        assertTrue(file.contains("\"enableAuroras\": false"), file);
        // One save gives one event, and the configuration it carries already holds the preset's
        // ground-fog setting.
        assertEquals(1, changed.size());
        assertFalse(changed.getFirst().fogOptions.enableGroundFog);
    }
}
