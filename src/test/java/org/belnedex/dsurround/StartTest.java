/*
 * Starts the game with "particlerain" listed as installed and a fresh game folder, runs a short
 * script, and checks the startup log, the tick count and a parse error from an unknown command.
 * Listeners registered before the run record block updates, chunk loads and light-update sections,
 * which are compared with what the script does afterwards.
 */
package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.eventing.IBlockUpdates;
import org.belnedex.dsurround.eventing.IChunkLoad;
import org.belnedex.dsurround.eventing.ILightUpdate;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.system.ITickCount;

/// The mod loads in the stand-in game, builds its services, and the game is played from a script.
class StartTest {

    @Test
    void modLoadsAndGameIsPlayed(@TempDir final Path gameDir) throws Exception {
        final List<Long> blockUpdates = new ArrayList<>();
        final List<ChunkPos> chunks = new ArrayList<>();
        // These are registered before play, so updates made while the level loads are recorded as
        // well.
        IBlockUpdates.EVENT.register(blockUpdates::addAll);
        IChunkLoad.EVENT.register((level, chunkPos) -> chunks.add(chunkPos));
        final List<SectionPos> lightUpdates = new ArrayList<>();
        ILightUpdate.EVENT.register((layer, section) -> lightUpdates.add(section));

        // "tick 5" comes after "exit" so that the last assertion can prove nothing runs once the
        // game has exited.
        final var out = GameRun.play(gameDir, List.of("particlerain"), "tick 40", "/dsnothing 3", "block 5 70 5 minecraft:stone", "exit", "tick 5");

        // The temp folder holds no config, so the mod logs that it is missing and writes one,
        // which the next line checks.
        assertTrue(out.contains("[dsurround] INFO No configuration at " + gameDir.resolve("config/dsurround.json")), out);
        assertTrue(Files.isRegularFile(gameDir.resolve("config/dsurround.json")));
        // Listing "particlerain" as installed is what turns the particle precipitation off here.
        assertTrue(out.contains("Particle rain, snow and dust storms: off (particlerain installed)"), out);
        assertTrue(!out.contains("the game code it hooks was changed by another mod"), out);
        assertTrue(out.contains("[host] game time 40"), out);
        // Only the "tick 40" line advances the count; the command and block lines add no ticks.
        assertEquals(40, ContainerManager.resolve(ITickCount.class).getTickCount());
        assertTrue(out.contains("[CHAT] Unknown or incomplete command, see below for error at position 0: <--[HERE]"), out);
        // The level's changes reach the mod through its mixin.
        assertEquals(List.of(new BlockPos(5, 70, 5).asLong()), blockUpdates);
        assertEquals(64, chunks.size());
        // The block at 5,70,5 lies in section 0,4,0 (5>>4 = 0 and 70>>4 = 4), and that section is
        // reported twice.
        assertEquals(List.of(SectionPos.of(0, 4, 0), SectionPos.of(0, 4, 0)), lightUpdates);
        // Nothing runs after exit.
        assertTrue(!out.contains("game time 45"), out);
    }
}
