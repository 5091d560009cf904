/*
 * Writes a config that turns particle precipitation off, plays 40 ticks of rain and a frame, and
 * expects vanilla's weather pass and rain particles instead of the mod's rain and snow draw.
 */
package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// With particle precipitation switched off in the config file, vanilla's rain is drawn and splashes again.
class VanillaWeatherTest {

    @Test
    void optionOffBringsVanillaWeatherBack(@TempDir final Path gameDir) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // The file is written before play, so the mod reads this setting when it starts; every
        // other option keeps its default.
        Files.writeString(gameDir.resolve("config/dsurround.json"),
                "{\"weatherOptions\": {\"precipitation\": {\"enableParticlePrecipitation\": false}}}");

        final var out = GameRun.play(gameDir, List.of(), "weather rain", "tick 40", "frame", "particles", "exit");

        // Vanilla's weather pipeline appears in the frame log only when the mod no longer skips
        // that pass.
        assertTrue(out.contains("[frame] Weather -> Main / Color: minecraft:pipeline/weather, 1 draw, "), out);
        assertFalse(out.contains(" rain and snow"), out);
        assertTrue(out.contains("[particles] minecraft:rain "), out);
    }
}
