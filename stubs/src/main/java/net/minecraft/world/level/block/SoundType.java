// Stand-in for the game's SoundType: the sounds of a kind of block, here only its step sound.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Builds each named kind with of, which wraps a default-namespace identifier in a SoundEvent, and
 * the three amethyst bud kinds share the cluster's step sound; unlike the game's SoundType, which
 * also carries volume, pitch and break, place, hit and fall sounds, a kind here holds only its
 * step sound.
 */
public class SoundType {
    public static final SoundType EMPTY = of("intentionally_empty");
    public static final SoundType STONE = of("block.stone.step");
    public static final SoundType AMETHYST = of("block.amethyst.step");
    public static final SoundType AMETHYST_CLUSTER = of("block.amethyst_cluster.step");
    public static final SoundType ANVIL = of("block.anvil.step");
    public static final SoundType AZALEA = of("block.azalea.step");
    public static final SoundType AZALEA_LEAVES = of("block.azalea_leaves.step");
    public static final SoundType BAMBOO_WOOD = of("block.bamboo_wood.step");
    public static final SoundType BAMBOO_WOOD_HANGING_SIGN = of("block.bamboo_wood_hanging_sign.step");
    public static final SoundType BIG_DRIPLEAF = of("block.big_dripleaf.step");
    public static final SoundType CHAIN = of("block.chain.step");
    public static final SoundType CHERRY_LEAVES = of("block.cherry_leaves.step");
    public static final SoundType CHERRY_WOOD = of("block.cherry_wood.step");
    public static final SoundType CHERRY_WOOD_HANGING_SIGN = of("block.cherry_wood_hanging_sign.step");
    public static final SoundType CHISELED_BOOKSHELF = of("block.chiseled_bookshelf.step");
    public static final SoundType COPPER = of("block.copper.step");
    public static final SoundType COPPER_BULB = of("block.copper_bulb.step");
    public static final SoundType COPPER_GOLEM_STATUE = of("block.copper_golem_statue.step");
    public static final SoundType COPPER_GRATE = of("block.copper_grate.step");
    public static final SoundType FLOWERING_AZALEA = of("block.flowering_azalea.step");
    public static final SoundType GLASS = of("block.glass.step");
    public static final SoundType GRASS = of("block.grass.step");
    public static final SoundType GRAVEL = of("block.gravel.step");
    public static final SoundType HANGING_SIGN = of("block.hanging_sign.step");
    public static final SoundType HEAVY_CORE = of("block.heavy_core.step");
    public static final SoundType HONEY_BLOCK = of("block.honey_block.step");
    public static final SoundType IRON = of("block.iron.step");
    public static final SoundType LADDER = of("block.ladder.step");
    public static final SoundType LANTERN = of("block.lantern.step");
    public static final SoundType LARGE_AMETHYST_BUD = new SoundType(AMETHYST_CLUSTER.stepSound);
    public static final SoundType LEAF_LITTER = of("block.leaf_litter.step");
    public static final SoundType LILY_PAD = of("block.lily_pad.step");
    public static final SoundType MEDIUM_AMETHYST_BUD = new SoundType(AMETHYST_CLUSTER.stepSound);
    public static final SoundType METAL = of("block.metal.step");
    public static final SoundType MOSS = of("block.moss.step");
    public static final SoundType MOSS_CARPET = of("block.moss_carpet.step");
    public static final SoundType MUD = of("block.mud.step");
    public static final SoundType NETHERITE_BLOCK = of("block.netherite_block.step");
    public static final SoundType NETHER_WOOD = of("block.nether_wood.step");
    public static final SoundType NETHER_WOOD_HANGING_SIGN = of("block.nether_wood_hanging_sign.step");
    public static final SoundType NYLIUM = of("block.nylium.step");
    public static final SoundType POPLAR_LEAVES = of("block.poplar_leaves.step");
    public static final SoundType POWDER_SNOW = of("block.powder_snow.step");
    public static final SoundType ROOTED_DIRT = of("block.rooted_dirt.step");
    public static final SoundType SAND = of("block.sand.step");
    public static final SoundType SCAFFOLDING = of("block.scaffolding.step");
    public static final SoundType SCULK = of("block.sculk.step");
    public static final SoundType SHELF = of("block.shelf.step");
    public static final SoundType SLIME_BLOCK = of("block.slime_block.step");
    public static final SoundType SMALL_AMETHYST_BUD = new SoundType(AMETHYST_CLUSTER.stepSound);
    public static final SoundType SNOW = of("block.snow.step");
    public static final SoundType SOUL_SAND = of("block.soul_sand.step");
    public static final SoundType SOUL_SOIL = of("block.soul_soil.step");
    public static final SoundType SPAWNER = of("block.spawner.step");
    public static final SoundType SPONGE = of("block.sponge.step");
    public static final SoundType STEM = of("block.stem.step");
    public static final SoundType STRAW_BED = of("block.straw_bed.step");
    public static final SoundType SUSPICIOUS_GRAVEL = of("block.suspicious_gravel.step");
    public static final SoundType SUSPICIOUS_SAND = of("block.suspicious_sand.step");
    public static final SoundType TRIAL_SPAWNER = of("block.trial_spawner.step");
    public static final SoundType VAULT = of("block.vault.step");
    public static final SoundType WART_BLOCK = of("block.wart_block.step");
    public static final SoundType WET_GRASS = of("block.wet_grass.step");
    public static final SoundType WET_SPONGE = of("block.wet_sponge.step");
    public static final SoundType WOOD = of("block.wood.step");
    public static final SoundType WOOL = of("block.wool.step");

    private final SoundEvent stepSound;

    /**
     * Takes only the step sound, where the game's constructor also takes volume, pitch and the
     * break, place, hit and fall sounds.
     */
    public SoundType(final SoundEvent stepSound) {
        this.stepSound = stepSound;
    }

    private static SoundType of(final String stepSound) {
        return new SoundType(new SoundEvent(Identifier.withDefaultNamespace(stepSound)));
    }

    public SoundEvent getStepSound() {
        return this.stepSound;
    }
}
