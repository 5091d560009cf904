/*
 * Checks the mod's tag, block and biome libraries against the loaded level. A listener records the
 * biome holder at the origin and its BiomeInfo at the end of each client tick: entry 0 after the
 * first tick on the default plains, and entry 1 after the biome is set to desert. After the run,
 * the services resolved from the container answer tag and block lookups on vanilla blocks, fluids
 * and entity types.
 */
package org.belnedex.dsurround;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.belnedex.dsurround.config.BiomeTrait;
import org.belnedex.dsurround.config.TrackedGround;
import org.belnedex.dsurround.config.biome.BiomeInfo;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.config.libraries.IBlockLibrary;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.eventing.IClientTickEnd;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.runtime.oracle.ILevelOracle;
import org.belnedex.dsurround.tags.BlockEffectTags;
import org.belnedex.dsurround.tags.EntityEffectTags;
import org.belnedex.dsurround.tags.FluidTags;

/// The tags, blocks and biomes as the mod sees them once the player has joined the level.
class WorldDataTest {

    @Test
    void librariesAnswerForTheLevel(@TempDir final Path gameDir) throws Exception {
        // One entry per tick end, so the indexes follow the two "tick 1" lines of the script.
        final List<Holder<Biome>> biomes = new ArrayList<>();
        final List<BiomeInfo> infos = new ArrayList<>();
        IClientTickEnd.EVENT.register(client -> {
            final var biome = ContainerManager.resolve(ILevelOracle.class).biomeHolder(BlockPos.ZERO);
            biomes.add(biome);
            infos.add(ContainerManager.resolve(IBiomeLibrary.class).getBiomeInfo(biome.value()));
        });

        final var out = GameRun.play(gameDir, List.of(), "tick 1", "biome minecraft:desert", "tick 1", "exit");

        // Every shipped tag file names values the game knows.
        assertFalse(out.contains("[host] Tag"), out);
        // The container still hands out the services after the game has exited, so these lookups
        // run against the data loaded during play.
        final var tags = ContainerManager.resolve(ITagLibrary.class);
        assertFalse(tags.is(BlockEffectTags.NOT_ROOFS, Blocks.STONE.defaultBlockState()));
        assertFalse(tags.is(BlockEffectTags.OPEN_ROOFS, Blocks.STONE.defaultBlockState()));
        assertTrue(tags.is(BlockEffectTags.WINDOWS, Blocks.GLASS.defaultBlockState()));
        assertTrue(tags.is(BlockEffectTags.RAIN_ON_LEAVES, Blocks.OAK_LEAVES.defaultBlockState()));
        assertTrue(tags.is(FluidTags.WATER_RIPPLES, Fluids.WATER.defaultFluidState()));
        // Water carries the ripple tag and lava does not, so the tag is checked on both sides.
        assertFalse(tags.is(FluidTags.WATER_RIPPLES, Fluids.LAVA.defaultFluidState()));
        assertTrue(tags.is(EntityEffectTags.FOOTPRINTS_HOOF, EntityType.COW));
        // The block library maps plain sand to the SAND tracked ground.
        assertEquals(TrackedGround.SAND, ContainerManager.resolve(IBlockLibrary.class).getBlockInfo(Blocks.SAND.defaultBlockState()).tracks());

        // The biome control changes the level's biome, and the desert is dry by its climate.
        assertTrue(biomes.get(0).is(Biomes.PLAINS));
        assertTrue(biomes.get(1).is(Biomes.DESERT));
        // Plains carry no DRY trait, while the desert carries both DESERT and DRY, so DRY comes
        // from the climate and is not given to every biome.
        assertFalse(infos.get(0).getTraits().contains(BiomeTrait.DRY));
        assertTrue(infos.get(1).getTraits().contains(BiomeTrait.DESERT));
        assertTrue(infos.get(1).getTraits().contains(BiomeTrait.DRY));
    }
}
