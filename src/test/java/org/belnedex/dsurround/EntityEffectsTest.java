package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.mixinutils.OptionalHook;

/// Burning, hurt and dying mobs in the played game: the mod's flames in place of vanilla's fire near the player and
/// vanilla's fire beyond the effect range, a hurt mob's lost health popping off, death puffs in place of vanilla's cloud.
class EntityEffectsTest {

    @Test
    void flamesPopoffsAndDeathPuffs(@TempDir final Path gameDir) throws Exception {
        final var out = GameRun.play(gameDir, List.of(), "spawn minecraft:zombie 3.5 64 3.5", "spawn minecraft:zombie 60.5 64 0.5", "tick 2",
                "frame", "ignite 2", "ignite 3", "tick 5", "particles", "frame", "hurt 2 4.5", "tick 1", "frame", "hurt 2 20", "tick 20",
                "particles", "exit");

        assertEquals(OptionalHook.Status.APPLIED, OptionalHook.BURNING_ENTITIES.status());
        assertEquals(OptionalHook.Status.APPLIED, OptionalHook.DEATH_PUFFS.status());
        final var burning = out.substring(out.indexOf("[host] burning Monster[3 "), out.indexOf("[host] Monster[2 "));
        assertTrue(burning.contains("[particles] org.belnedex.dsurround.effects.particles.FlameTongue "), burning);
        // Only the far zombie's vanilla fire: 4 layers of 2 crossed quads up its 1.95 blocks.
        assertTrue(burning.contains("[frame] Entities -> Main / Color: minecraft:pipeline/entity_fire, 1 draw, 32 vertices"), burning);
        assertTrue(burning.contains(" point lights -> Main / Color: dsurround:pipeline/point_light"), burning);
        // 4.5 lost: three glyphs.
        final var hurt = out.substring(out.indexOf("[host] Monster[2 at 3.5, 64.0, 3.5] health 15.5"), out.indexOf("health 0.0"));
        assertTrue(hurt.contains("[frame] Entities -> Main / Color: minecraft:pipeline/text, 1 draw, 12 vertices"), hurt);
        final var dead = out.substring(out.indexOf("health 0.0"));
        assertTrue(dead.contains("[particles] org.belnedex.dsurround.effects.particles.DeathMist "), dead);
        assertTrue(!dead.contains("minecraft:poof"), dead);
    }
}
