/*
 * Loads a small configuration whose fields are marked @MovedFrom, from a file that holds only the
 * old paths. The test checks that each old value lands on its new field, and that an old enum
 * string is mapped to a constant name first.
 */
package org.belnedex.dsurround.lib.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import dev.architectury.platform.Platform;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// A file written before an option moved still gives the option its value.
class MovedPropertiesTest {

    /**
     * A configuration class of its own, saved as moved.json under the config directory.
     */
    public static final class Moved extends ConfigurationData {
        public final Group group = new Group();

        public Moved() {
            super("test.config", "moved.json");
        }

        public static class Group {
            /**
             * Tells the loader to read this field from the path oldGroup.flag.
             */
            @MovedFrom(value = "oldGroup.flag")
            public boolean flag = true;
            /**
             * Each `values` pair maps an old string to the enum constant name the field now uses.
             */
            @MovedFrom(value = "oldGroup.level", values = {"low=FAST", "high=FANCY"})
            public Quality level = Quality.FAST;
        }
    }

    public enum Quality {
        FAST, FANCY
    }

    @Test
    void movedPropertiesCarriedOverOnLoad(@TempDir final Path gameDir) throws Exception {
        Platform.setUp(gameDir, false, List.of());
        Files.createDirectories(gameDir.resolve("config"));
        // The file holds only the old paths, so the new fields can get values only by moving them
        // across.
        Files.writeString(gameDir.resolve("config/moved.json"), "{\"oldGroup\": {\"flag\": false, \"level\": \"high\"}}");

        final var config = ConfigurationData.getConfig(Moved.class);

        // The old value false replaces the default true.
        assertFalse(config.group.flag);
        // The old value "high" maps to FANCY, not to the default FAST.
        assertEquals(Quality.FANCY, config.group.level);
    }
}
