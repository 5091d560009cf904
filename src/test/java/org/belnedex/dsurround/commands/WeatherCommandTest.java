/*
 * Plays one scripted game session through GameRun.play in a temporary game directory and checks
 * the chat lines that `/dsweather` prints. The script runs in order, so each reply depends on the
 * weather the earlier steps left behind. The whole output is passed as each assertion's message,
 * so a failure shows the full session.
 */
package org.belnedex.dsurround.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;

/// `/dsweather` reports the storm, holds and releases its strength, and sets and releases the wind.
class WeatherCommandTest {

    @Test
    void stormAndWindAreReportedHeldAndReleased(@TempDir final Path gameDir) throws Exception {
        // The first query runs before any rain. Two hundred ticks of thunder then let a storm
        // form. The held strength shows only after one more tick. The two clears in a row let the
        // second one report that nothing was held. Last comes a direction outside the allowed
        // range.
        final var out = GameRun.play(gameDir, List.of(), "/dsweather", "weather thunder", "tick 200",
                "/dsweather strength 30", "tick 1", "/dsweather", "/dsweather clear", "/dsweather clear",
                "/dsweather wind speed 150", "/dsweather wind direction northeast", "/dsweather wind", "/dsweather wind clear",
                "/dsweather wind direction 400", "exit");

        assertTrue(out.contains("[CHAT] No storm: it isn't raining"), out);
        assertTrue(out.contains("[CHAT] Storm strength held at 30%"), out);
        assertTrue(out.contains("[CHAT] Storm: light, 30%, held at 30% (vanilla rain 100%)"), out);
        // The newline between the two lines shows that the two clear replies come one straight
        // after the other.
        assertTrue(out.contains("[CHAT] Storm strength released\n[CHAT] No storm strength was held"), out);
        // A named direction is echoed with its angle as well, so northeast shows as 45°.
        assertTrue(out.contains("[CHAT] Wind: 150% of a full storm's, toward northeast (45°), set"), out);
        assertTrue(out.contains("[CHAT] Wind released"), out);
        // A direction of 400 is refused by the argument's upper bound of 359, before the command
        // itself runs.
        assertTrue(out.contains("[CHAT] Integer must not be more than 359, found 400"), out);
    }
}
