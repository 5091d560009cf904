/*
 * Checks that ConfigPreset.validated keeps only the entries that fit the Configuration's own
 * specification. Each rejected entry adds a problem that names the preset and the path.
 */
package org.belnedex.dsurround.lib.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonPrimitive;

import org.junit.jupiter.api.Test;

import org.belnedex.dsurround.Configuration;

/// A preset keeps only the values the configuration can take: the type and the range come from its
/// specification.
class ConfigPresetTest {

    @Test
    void wrongTypeAndOutOfRangeDropped() {
        // The three entries cover a number given for a flag (a wrong type), a chance above its
        // range, and a valid chance.
        final var preset = new ConfigPreset("test", null, null, false, Map.of(
                "fogOptions.enableGroundFog", new JsonPrimitive(3),
                "weatherOptions.sky.haloChance", new JsonPrimitive(150),
                "weatherOptions.sky.rainbowChance", new JsonPrimitive(20)));
        final var problems = new ArrayList<String>();

        // The path filter accepts every path, so only type and range decide which entries are
        // dropped. Problems are reported through the consumer.
        final var validated = preset.validated(new Configuration(), path -> true, problems::add);

        assertEquals(Map.of("weatherOptions.sky.rainbowChance", new JsonPrimitive(20)), validated.values());
        // The problems are sorted before comparing, because Map.of gives no fixed iteration order.
        assertEquals(List.of("preset 'test', fogOptions.enableGroundFog: 3 isn't a value it can have",
                "preset 'test', weatherOptions.sky.haloChance: 150 is outside its range"), problems.stream().sorted().toList());
    }
}
