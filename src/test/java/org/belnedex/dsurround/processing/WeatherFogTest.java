package org.belnedex.dsurround.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;
import org.belnedex.dsurround.mixinutils.OptionalHook;

/// A thunderstorm over the desert is a dust storm: its fog closes in on the camera, well inside the rain's fog over
/// the plain, and the fog, the sky and the sunset turn toward the dust's colour; clear weather gives the fog back.
class WeatherFogTest {

    private static final Pattern FOG = Pattern.compile("\\[fog] start ([\\d.]+) end ([\\d.]+) sky end ([\\d.]+) cloud end [\\d.]+ color ([\\d.]+) [\\d.]+ ([\\d.]+)");
    private static final Pattern SUNSET = Pattern.compile("\\[sky] color [\\d.]+ [\\d.]+ [\\d.]+ sunset [\\d.]+ [\\d.]+ ([\\d.]+) ([\\d.]+)");

    @Test
    void dustStormPullsInAndTintsTheFog(@TempDir final Path gameDir) throws Exception {
        // Both frames at the same time of day, with the sun on the horizon.
        final var out = GameRun.play(gameDir, List.of(), "weather thunder", "tick 100", "time 0", "frame", "biome minecraft:desert", "tick 100",
                "time 0", "frame", "weather clear", "biome minecraft:plains", "tick 200", "frame", "exit");

        final var rain = FOG.matcher(out);
        assertTrue(rain.find(), out);
        final var dust = FOG.matcher(out);
        assertTrue(dust.find(rain.end()), out);
        // The fog ends much closer, and the sky is fogged out with it.
        assertTrue(value(dust, 2) < 0.7F * value(rain, 2), out);
        assertTrue(value(dust, 3) < 0.7F * value(rain, 3), out);
        // Blue over red: the open air's blue fog turns toward the dust's tan.
        assertTrue(value(dust, 5) / value(dust, 4) < value(rain, 5) / value(rain, 4) - 0.2F, out);
        // Once the dust has settled, the sky and clouds are fogged out where a clear game has them.
        assertTrue(out.substring(out.lastIndexOf("[fog]")).startsWith("[fog] start 96.0 end 128.0 sky end 128.0 cloud end 192.0 "), out);

        final var clearSunset = SUNSET.matcher(out);
        assertTrue(clearSunset.find(), out);
        final var dustSunset = SUNSET.matcher(out);
        assertTrue(dustSunset.find(clearSunset.end()), out);
        // More blue and less opaque.
        assertTrue(value(dustSunset, 1) > value(clearSunset, 1) && value(dustSunset, 2) < value(clearSunset, 2), out);

        for (final var hook : List.of(OptionalHook.SKY_TINT, OptionalHook.SUNSET_TINT, OptionalHook.FOG_TINT, OptionalHook.EXTENDED_VIEW_FOG,
                OptionalHook.STORM_RAIN))
            assertEquals(OptionalHook.Status.APPLIED, hook.status(), hook.name());
    }

    private static float value(final Matcher matcher, final int group) {
        return Float.parseFloat(matcher.group(group));
    }
}
