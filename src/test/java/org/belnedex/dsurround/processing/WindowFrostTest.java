package org.belnedex.dsurround.processing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;
import org.belnedex.dsurround.effects.frost.FrostTexture;
import org.belnedex.dsurround.eventing.IWorldRender;

/// Window frost in the started game: a glass block on a cold night frosts on its four open sides; a block set against
/// one side takes that side's frost away, and the other sides keep theirs.
class WindowFrostTest {

    /// The frost pattern grows off the render thread; this waits for it at the frost stage, as the frames of a
    /// running game would, so the frame after it draws with it.
    static void awaitFrostTexture() {
        IWorldRender.EVENT.register(() -> {
            for (int i = 0; i < 20_000 && FrostTexture.view() == null; i++)
                LockSupport.parkNanos(1_000_000L);
        }, IWorldRender.WINDOW_FROST);
    }

    @Test
    void glassFrostsOnAColdNight(@TempDir final Path gameDir) throws Exception {
        awaitFrostTexture();

        final var out = GameRun.play(gameDir, List.of(), "biome minecraft:snowy_plains", "time 18000", "block 3 64 3 minecraft:glass",
                "tick 40", "frame 2", "block 4 64 3 minecraft:stone", "tick 1", "frame", "exit");

        final int closed = out.indexOf("[host] block minecraft:stone");
        // Four faces of 4 x 4 cells, each cell a quad.
        assertTrue(out.substring(0, closed).contains(" window frost -> Main / Color: dsurround:pipeline/window_frost, "
                + "1 draw, 256 vertices"), out);
        assertTrue(out.substring(closed).contains(" window frost -> Main / Color: dsurround:pipeline/window_frost, "
                + "1 draw, 192 vertices"), out);
    }
}
