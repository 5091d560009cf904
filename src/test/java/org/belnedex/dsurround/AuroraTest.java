/*
 * Plays a scripted night session that holds aurora activity at storm. It records three frames
 * while a sky-render listener switches the configured style before each one. It then checks that
 * each frame drew the aurora with its matching pipeline. It also checks the chat lines for the
 * hold, the status, the release, and a second release with nothing left to drop.
 */
package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.config.AuroraStyle;
import org.belnedex.dsurround.eventing.ISkyRender;
import org.belnedex.dsurround.lib.di.ContainerManager;

/// At night a held storm shows in the sky drawn by the configured style, `/dsaurora` reports it and `clear` lets it go.
class AuroraTest {

    @Test
    void heldStormIsDrawnAndReported(@TempDir final Path gameDir) throws Exception {
        // Each frame picks the style before the aurora draws; the last one stays.
        final var styles = new ArrayDeque<>(List.of(AuroraStyle.CINEMATIC, AuroraStyle.CLASSIC, AuroraStyle.REALISTIC));
        // The listener fires on every sky render. Once the queue is empty, later frames keep the
        // realistic style.
        ISkyRender.EVENT.register((view, partialTick, stars, rain, color) -> {
            if (!styles.isEmpty())
                ContainerManager.resolve(Configuration.class).auroraOptions.style = styles.poll();
        });

        // Time 18000 puts the game at midnight. The 40 ticks run after the hold is set and before
        // the first captured frame.
        final var out = GameRun.play(gameDir, List.of(), "time 18000", "/dsaurora activity storm", "tick 40", "frame", "frame", "frame",
                "/dsaurora", "/dsaurora clear", "tick 1", "/dsaurora", "/dsaurora clear", "exit");

        // Splitting on each frame header leaves the text before the first frame at index 0. Three
        // frames give four pieces, and frames[1] to frames[3] are the frames in order.
        final var frames = out.split("\\[frame\\] \\d+ draws");
        assertEquals(4, frames.length, out);
        assertTrue(frames[1].contains("aurora (cinematic) -> Main / Color: dsurround:pipeline/aurora_cinematic, 1 draw, 3 vertices"), out);
        assertTrue(frames[2].contains("aurora (classic) -> Main / Color: dsurround:pipeline/aurora_classic, 1 draw, 3 vertices"), out);
        assertTrue(frames[3].contains("aurora (realistic) -> Main / Color: dsurround:pipeline/aurora_realistic, 1 draw, 3 vertices"), out);
        assertTrue(out.contains("[CHAT] Aurora activity held at storm"), out);
        assertTrue(out.contains("[CHAT] Aurora: storm activity, "), out);
        assertTrue(out.contains("[CHAT] Held: activity storm, phase not held, colour not held"), out);
        assertTrue(out.contains("[CHAT] Aurora holds released"), out);
        // The second clear comes after the first has already released the hold, so it reports that
        // none was set.
        assertTrue(out.contains("[CHAT] No aurora hold was set"), out);
        // Released, the status shows no held line.
        assertEquals(1, out.split(Pattern.quote("[CHAT] Held:"), -1).length - 1, out);
    }
}
