/*
 * Points the platform at a temporary game directory and loads Configuration through
 * ConfigurationData.getConfig. The file is then edited as text and loaded again. The tests show
 * that the first load writes the defaults, that a later load reads the file again, that an unknown
 * enum name or an out-of-range number is replaced, and that a file which cannot be parsed gives
 * the defaults and is left as it was.
 */
package org.belnedex.dsurround.lib.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import dev.architectury.platform.Platform;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.AuroraStyle;

class ConfigurationDataTest {

    @Test
    void fileIsWrittenAndAChangedValueIsReadBack(@TempDir final Path gameDir) throws Exception {
        // Each test sets up the platform on its own temporary directory, so the config file always
        // starts out missing.
        Platform.setUp(gameDir, false, List.of());
        final var file = gameDir.resolve("config/dsurround.json");

        final var first = ConfigurationData.getConfig(Configuration.class);
        // The first load wrote the file with its defaults.
        assertTrue(Files.readString(file).contains("\"haloChance\": 50"));
        assertEquals(AuroraStyle.REALISTIC, first.auroraOptions.style);

        // These edits match the exact text the writer produced: the key in quotes, a colon and one
        // space.
        Files.writeString(file, Files.readString(file)
                .replace("\"haloChance\": 50", "\"haloChance\": 7")
                .replace("\"style\": \"REALISTIC\"", "\"style\": \"CLASSIC\""));
        // A second call reads the edited file again rather than returning the first instance.
        final var second = ConfigurationData.getConfig(Configuration.class);
        assertEquals(7, second.weatherOptions.sky.haloChance);
        assertEquals(AuroraStyle.CLASSIC, second.auroraOptions.style);
        // Options the file didn't change keep their values.
        assertEquals(50, second.weatherOptions.sky.rainbowChance);
    }

    @Test
    void unknownEnumNameTakesTheDefaultAndANumberOutsideItsRangeIsClamped(@TempDir final Path gameDir) throws Exception {
        Platform.setUp(gameDir, false, List.of());
        final var file = gameDir.resolve("config/dsurround.json");
        ConfigurationData.getConfig(Configuration.class);
        Files.writeString(file, Files.readString(file)
                .replace("\"style\": \"REALISTIC\"", "\"style\": \"BOREAL\"")
                .replace("\"recordDucking\": 50", "\"recordDucking\": -50"));

        final var config = ConfigurationData.getConfig(Configuration.class);

        // BOREAL is not an AuroraStyle value, so the default REALISTIC is used instead.
        assertEquals(AuroraStyle.REALISTIC, config.auroraOptions.style);
        // The value -50 is clamped up to 0, the lower end of its range.
        assertEquals(0, config.soundOptions.recordDucking);
        // After loading, the file holds the valid value again.
        assertTrue(Files.readString(file).contains("\"style\": \"REALISTIC\""));
    }

    @Test
    void unreadableFileGivesTheDefaultsAndIsKept(@TempDir final Path gameDir) throws Exception {
        Platform.setUp(gameDir, false, List.of());
        final var file = gameDir.resolve("config/dsurround.json");
        Files.createDirectories(file.getParent());
        // The text is written before the first load, so this load finds JSON it cannot parse.
        Files.writeString(file, "{ not json");

        final var config = ConfigurationData.getConfig(Configuration.class);

        assertEquals(50, config.weatherOptions.sky.haloChance);
        // The unparsable file is left untouched rather than overwritten with the defaults.
        assertEquals("{ not json", Files.readString(file));
    }
}
