/*
 * Sets mud and planks in the ground along the walk and equips an iron chestplate and boots. It
 * then walks three steps, dumps the sounds played, and compares them in order.
 */
package org.belnedex.dsurround.processing.accents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;

/// Walking in iron armour over grass, mud and planks: each step rattles the armour once, the mud sounds wet and the
/// planks squeak.
class FootstepAccentsTest {

    @Test
    void stepsBringTheirAccents(@TempDir final Path gameDir) throws Exception {
        // The first step falls on grass, the second on the mud at x 2 and the third on the planks
        // at x 3.
        final var out = GameRun.play(gameDir, List.of(), "block 2 63 0 minecraft:mud", "block 3 63 0 minecraft:oak_planks",
                "equip chest minecraft:iron_chestplate", "equip feet minecraft:iron_boots", "walk 3 0", "sounds", "exit");

        // Keeps only the sound lines, in the order they were played.
        final var sounds = out.lines().filter(line -> line.startsWith("[sound]")).toList();
        // Each step plays the vanilla step sound first and then one armour rattle, even with two
        // iron pieces worn. Mud adds a wet-surface sound and planks add a squeak after that, while
        // grass adds nothing.
        assertEquals(List.of(
                "[sound] minecraft:block.grass.step players 1.000 1.000",
                "[sound] dsurround:footstep/armor_plate players 1.000 1.000",
                "[sound] minecraft:block.mud.step players 1.000 1.000",
                "[sound] dsurround:footstep/armor_plate players 1.000 1.000",
                "[sound] dsurround:footstep/wetsurface players 1.000 1.000",
                "[sound] minecraft:block.wood.step players 1.000 1.000",
                "[sound] dsurround:footstep/armor_plate players 1.000 1.000",
                "[sound] dsurround:footstep/floor_squeak players 1.000 1.000"), sounds, out);
    }
}
