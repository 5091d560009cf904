package org.belnedex.dsurround.runtime.weather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.GameRun;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.eventing.IClientTickEnd;
import org.belnedex.dsurround.lib.di.ContainerManager;

/// The surface rain falls on, read off blocks placed in the level, by the tags the mod ships and by sound type.
class RainSurfaceTest {

    @Test
    void blocksSortIntoSurfaces(@TempDir final Path gameDir) throws Exception {
        final Map<RainSurface, BlockPos> placed = new EnumMap<>(RainSurface.class);
        placed.put(RainSurface.GLASS, new BlockPos(0, 70, 0));
        placed.put(RainSurface.LEAVES, new BlockPos(2, 70, 0));
        placed.put(RainSurface.HOT, new BlockPos(4, 70, 0));
        placed.put(RainSurface.WATER, new BlockPos(6, 70, 0));
        placed.put(RainSurface.HARD, new BlockPos(8, 70, 0));
        placed.put(RainSurface.WOOD, new BlockPos(10, 70, 0));
        final Map<RainSurface, RainSurface> found = new EnumMap<>(RainSurface.class);
        IClientTickEnd.EVENT.register(client -> placed.forEach((expected, pos) ->
                found.put(expected, RainSurface.of(client.level, pos, ContainerManager.resolve(ITagLibrary.class)))));

        GameRun.play(gameDir, List.of(), "block 0 70 0 minecraft:glass", "block 2 70 0 minecraft:oak_leaves", "block 4 70 0 minecraft:campfire",
                "block 6 70 0 minecraft:water", "block 8 70 0 minecraft:stone", "block 10 70 0 minecraft:scaffolding", "tick 1", "exit");

        // Glass and leaves by the mod's tags, the campfire by being lit, stone by default, scaffolding by its sound type.
        for (final var expected : placed.keySet())
            assertEquals(expected, found.get(expected), () -> "at " + placed.get(expected));
    }
}
