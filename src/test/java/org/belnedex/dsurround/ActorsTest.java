package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// World actors in the played game: `/dsactor` lists the kinds, a summoned dust devil moves, sounds, is drawn and
/// leaves particles, and on sand in the desert the handler starts one by itself.
class ActorsTest {

    @Test
    void dustDevilsInTheDesert(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of(), "biome minecraft:desert", "/dsactor", "/dsactor dust_devil 42", "tick 40",
                "/dsactor", "particles", "sounds", "frame",
                "fill -64 63 -64 63 63 63 minecraft:sand", "tick 8600", "/dsactor", "exit");

        assertTrue(out.contains("[CHAT] World actors: dust_devil 0, waterspout 0, snowspout 0, firespout 0, wisp 0, apparition 0"), out);
        assertTrue(out.contains("[CHAT] Summoned dust_devil with seed 42"), out);
        assertTrue(out.contains("[CHAT] World actors: dust_devil 1, waterspout 0"), out);
        assertTrue(out.contains("[particles] org.belnedex.dsurround.effects.particles.VortexPuff "), out);
        assertTrue(out.contains("[sound] dsurround:actor/dust_devil ambient"), out);
        assertTrue(out.contains("[frame] Particles -> Main / Color: dsurround:pipeline/soft_puff"), out);
        // The summoned devil is over long before; the one counted now was started by the handler.
        assertTrue(out.lines().filter(line -> line.startsWith("[CHAT] World actors: dust_devil 1,")).count() == 2, out);
    }
}
