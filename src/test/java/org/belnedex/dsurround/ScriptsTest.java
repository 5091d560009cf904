/*
 * Checks how biome scripts decide a dust devil actor. One listener reads the actor for the biome
 * at the origin at the end of each client tick, so entry i of each list belongs to the i-th "tick
 * 1" in the script. On the second tick the listener writes a pack scripts.json, and the following
 * "reload" picks it up. A second test feeds a pack biomes.json with an unknown trait and expects a
 * warning and no error.
 */
package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.config.ActorEntry;
import org.belnedex.dsurround.config.ActorKind;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.eventing.IClientTickEnd;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.runtime.oracle.ILevelOracle;

/// The biome data and scripts.json decide which actors a biome allows; a resource pack's scripts.json, after a
/// reload, changes that.
class ScriptsTest {

    @Test
    void editedScriptChangesWhetherTheBiomeAllowsAnActor(@TempDir final Path gameDir) throws Exception {
        // The pack folder exists but is empty at start, so the first ticks see only the shipped
        // scripts.
        final var pack = Files.createDirectories(gameDir.resolve("resourcepacks/edit/assets/dsurround"));
        final List<ActorEntry> dustDevils = new ArrayList<>();
        final List<Boolean> matches = new ArrayList<>();
        IClientTickEnd.EVENT.register(client -> {
            final var biome = ContainerManager.resolve(ILevelOracle.class).biomeHolder(BlockPos.ZERO).value();
            final var entry = ContainerManager.resolve(IBiomeLibrary.class).getBiomeInfo(biome).getActor(ActorKind.DUST_DEVIL);
            dustDevils.add(entry);
            // A null entry counts as no match, which is what the third tick records once the
            // reload has removed the actor.
            matches.add(entry != null && entry.matches());
            // Game time 2 is the end of the second tick, after "weather rain" and before "reload",
            // so the edited file only takes effect on the reload.
            if (client.level.getGameTime() == 2)
                try {
                    Files.writeString(pack.resolve("scripts.json"), "{\"biome\": {\"isWarmAndDry\": \"false\"}}");
                } catch (final Exception e) {
                    // The listener cannot throw the checked IOException, so it is wrapped.
                    throw new IllegalStateException(e);
                }
        });

        final var out = GameRun.play(gameDir, List.of(), "biome minecraft:desert", "tick 1", "weather rain", "tick 1", "reload", "tick 1", "exit");

        // The desert is warm and dry, so dust devils may blow there: clear, their condition holds; in rain it doesn't.
        assertEquals(0.2F, dustDevils.get(0).chance());
        // Index 0 is the clear desert (true), index 1 the same desert in rain (false), and index 2
        // follows the reload, with no actor (false).
        assertEquals(List.of(true, false, false), matches);
        assertTrue(out.contains("[dsurround/Scripts] INFO 8 script definitions loaded"), out);
        // The pack redefines the biome function, so the desert no longer selects them.
        assertNull(dustDevils.get(2));
    }

    @Test
    void unknownBiomeTraitIsLeftOut(@TempDir final Path gameDir) throws Exception {
        final var pack = Files.createDirectories(gameDir.resolve("resourcepacks/edit/assets/dsurround"));
        // OASIS is listed next to the known DESERT trait, so only the unknown one should be
        // dropped.
        Files.writeString(pack.resolve("biomes.json"), "{\"minecraft:desert\": {\"traits\": [\"DESERT\", \"OASIS\"]}}");

        final var out = GameRun.play(gameDir, List.of(), "biome minecraft:desert", "tick 1", "exit");

        assertTrue(out.contains("[dsurround] WARN Biome trait left out: OASIS"), out);
        // Any ERROR in the log fails the test, so the unknown trait must be skipped with a warning
        // and nothing worse.
        assertFalse(out.contains("ERROR"), out);
    }
}
