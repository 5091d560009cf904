package org.belnedex.dsurround.processing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;

/// Ground fog in the started game: at dawn in a swamp, once a frame has placed the camera and some ticks have
/// gathered the mist, the march, smoothing and composite passes draw it over the scene.
class GroundFogTest {

    @Test
    void swampAtDawnDrawsGroundFog(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of(), "biome minecraft:swamp", "time 23500", "frame", "tick 40", "frame", "exit");

        final int ticked = out.indexOf("[host] game time 40");
        assertFalse(out.substring(0, ticked).contains("ground fog"), out);
        final var last = out.substring(ticked);
        assertTrue(last.contains("[frame] Copy -> dsurround scene depth: copy of Main / Depth"), out);
        assertTrue(last.contains(" ground fog march -> ") && last.contains(" ground fog / Color: "
                + "dsurround:pipeline/ground_fog_volume, 1 draw, 3 vertices"), out);
        assertTrue(last.contains(" ground fog smoothing -> ") && last.contains(" ground fog, smoothed / Color: "
                + "dsurround:pipeline/ground_fog_smooth, 1 draw, 3 vertices"), out);
        assertTrue(last.contains(" ground fog composite -> Main / Color: dsurround:pipeline/ground_fog_composite, "
                + "1 draw, 3 vertices"), out);
    }
}
