package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.mixinutils.OptionalHook;

/// Rain, snow and dust fall as the mod's particles in place of vanilla's weather pass: rain on the plains, snow
/// leaving flecks on the snowy plains, and a dust storm with its sound in the desert under thunder.
class PrecipitationTest {

    @Test
    void particlesReplaceVanillaWeather(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of(),
                "weather rain", "tick 100", "frame",
                "biome minecraft:snowy_plains", "tick 200", "frame",
                "biome minecraft:desert", "weather thunder", "tick 200", "frame", "sounds", "exit");
        final String[] frames = out.split("\\[frame] \\d+ draws");
        assertEquals(4, frames.length, out);

        assertTrue(frames[1].contains(" rain and snow (GPU) -> Main"), frames[1]);
        assertTrue(frames[1].contains(" damp spots (GPU) -> Main"), frames[1]);
        assertTrue(frames[2].contains(" snow flecks (GPU) -> Main"), frames[2]);
        assertFalse(frames[2].contains("damp spots"), frames[2]);
        assertTrue(frames[3].contains(" dust (GPU) -> Main"), frames[3]);
        assertFalse(frames[3].contains("rain and snow"), frames[3]);
        assertTrue(frames[3].contains("[sound] dsurround:weather.dust weather "), frames[3]);
        assertFalse(out.contains("minecraft:pipeline/weather"), out);

        assertEquals(OptionalHook.Status.APPLIED, OptionalHook.PRECIPITATION.status());
        assertEquals(OptionalHook.Status.APPLIED, OptionalHook.VANILLA_WEATHER_SKIPPED.status());
        assertEquals(OptionalHook.Status.APPLIED, OptionalHook.PRECIPITATION_AHEAD.status());
    }
}
