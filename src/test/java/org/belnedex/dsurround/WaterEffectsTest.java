package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// Water effects in the played game: a boat under way on a pool leaves wake rings and foam, and waves of foam run
/// onto the pool's sand shore.
class WaterEffectsTest {

    @Test
    void boatWakeAndShoreWaves(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of(), "fill -30 63 -30 30 63 30 minecraft:sand", "fill -20 63 -20 20 63 20 minecraft:water",
                "spawn minecraft:oak_boat 0.5 63.9 -5", "move 2 0 0.2", "tick 40", "particles", "frame", "exit");

        assertTrue(out.contains("[host] moving AbstractBoat[2 "), out);
        assertTrue(out.contains("[particles] org.belnedex.dsurround.effects.WaterRippleHandler$Ring "), out);
        assertTrue(out.contains("[particles] org.belnedex.dsurround.effects.particles.WaterFoam "), out);
        assertTrue(out.contains("[particles] org.belnedex.dsurround.effects.particles.ShoreFoam "), out);
        assertTrue(out.contains("[frame] Particles -> Main / Color: minecraft:pipeline/particle"), out);
    }
}
