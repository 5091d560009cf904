package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// A cow dropped into a pool throws three splash rings; once they have faded, bobbing as it swims makes rings again.
class WaterRingsTest {

    @Test
    void splashThenBobbingRings(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of(), "fill -8 61 12 8 63 20 minecraft:water", "spawn minecraft:cow 0.5 68 16.5", "tick 20",
                "particles", "move 2 0.02 0", "tick 60", "particles", "exit");

        final var splash = out.substring(out.indexOf("[host] game time 20"), out.indexOf("[host] moving"));
        assertTrue(splash.contains("[particles] org.belnedex.dsurround.effects.WaterRippleHandler$Ring 3"), splash);
        final var swimming = out.substring(out.indexOf("[host] game time 80"));
        assertTrue(swimming.contains("[particles] org.belnedex.dsurround.effects.WaterRippleHandler$Ring "), swimming);
    }
}
