package org.belnedex.dsurround.processing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;

/// Under a shader pack the strikes are submitted with the entities as lightning geometry for as long as they last: a
/// bolt's strike after the bolt is gone, and a strike asked for by command, which has no bolt.
class LightningShaderPackTest {

    private static final String STRIKES = "[frame] Entities -> Main / Color: minecraft:pipeline/lightning, 1 draw";

    static {
        System.setProperty("iris.shaderpack", "");
    }

    @Test
    void strikesAreDrawnWhileTheyLast(@TempDir final Path gameDir) throws Exception {
        // A strike lasts 9 to 21 ticks; the bolt is gone after 8.
        final var out = GameRun.play(gameDir, List.of("iris"), "lightning 10 64 10", "tick 8", "frame", "tick 14", "frame",
                "/dsweather lightning", "tick 8", "frame", "tick 14", "frame", "exit");

        final int[] at = {out.indexOf("[host] game time 8"), out.indexOf("[host] game time 22"), out.indexOf("[host] game time 30"),
                out.indexOf("[host] game time 44"), out.length()};
        assertTrue(out.substring(at[0], at[1]).contains(STRIKES), out);
        assertFalse(out.substring(at[1], at[2]).contains(STRIKES), out);
        assertTrue(out.substring(at[2], at[3]).contains(STRIKES), out);
        assertFalse(out.substring(at[3], at[4]).contains(STRIKES), out);
        assertFalse(out.contains("dsurround:pipeline/lightning"), out);
    }
}
