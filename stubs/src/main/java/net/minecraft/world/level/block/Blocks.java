// Stand-in for the game's Blocks: the vanilla blocks the stand-in level and the mod use, each registered by id.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", Block.Properties.of().air().sound(SoundType.EMPTY));
    public static final Block CAVE_AIR = register("cave_air", Block.Properties.of().air().sound(SoundType.EMPTY));
    public static final Block VOID_AIR = register("void_air", Block.Properties.of().air().sound(SoundType.EMPTY));
    public static final Block STONE = register("stone", Block.Properties.of());
    public static final Block DIRT = register("dirt", Block.Properties.of().sound(SoundType.GRAVEL));
    public static final Block GRASS_BLOCK = register("grass_block", Block.Properties.of().sound(SoundType.GRASS));
    public static final Block BEDROCK = register("bedrock", Block.Properties.of());
    public static final Block SAND = register("sand", Block.Properties.of().sound(SoundType.SAND));
    public static final Block RED_SAND = register("red_sand", Block.Properties.of().sound(SoundType.SAND));
    public static final Block MUD = register("mud", Block.Properties.of().sound(SoundType.MUD));
    public static final Block SOUL_SAND = register("soul_sand", Block.Properties.of().sound(SoundType.SOUL_SAND));
    public static final Block GRAVEL = register("gravel", Block.Properties.of().sound(SoundType.GRAVEL));
    public static final Block SNOW = register("snow", Block.Properties.of().shape(Block.box(0, 0, 0, 16, 2, 16)).noCollision().sound(SoundType.SNOW));
    public static final Block SNOW_BLOCK = register("snow_block", Block.Properties.of().sound(SoundType.SNOW));
    public static final Block ICE = register("ice", Block.Properties.of().sound(SoundType.GLASS));
    public static final Block GLASS = register("glass", Block.Properties.of().sound(SoundType.GLASS));
    public static final Block GLASS_PANE = register("glass_pane", Block.Properties.of().shape(Block.box(7, 0, 7, 9, 16, 9)).sound(SoundType.GLASS));
    public static final Block IRON_BLOCK = register("iron_block", Block.Properties.of().sound(SoundType.METAL));
    public static final Block SCAFFOLDING = register("scaffolding", Block.Properties.of().sound(SoundType.SCAFFOLDING));
    public static final Block OAK_LOG = register("oak_log", Block.Properties.of().sound(SoundType.WOOD));
    public static final Block OAK_LEAVES = register("oak_leaves", Block.Properties.of().sound(SoundType.GRASS));
    public static final Block OAK_PLANKS = register("oak_planks", Block.Properties.of().sound(SoundType.WOOD));
    public static final Block WATER = register("water", Block.Properties.of().liquid(Fluids.WATER).sound(SoundType.EMPTY));
    public static final Block LAVA = register("lava", Block.Properties.of().liquid(Fluids.LAVA).sound(SoundType.EMPTY).lightLevel(15));
    public static final Block TORCH = register("torch", Block.Properties.of().shape(Block.box(6, 0, 6, 10, 10, 10)).noCollision().sound(SoundType.WOOD).lightLevel(14));
    public static final Block CAMPFIRE = register("campfire", CampfireBlock::new, Block.Properties.of().shape(Block.box(0, 0, 0, 16, 7, 16)).sound(SoundType.WOOD).lightLevel(15));
    public static final Block MAGMA_BLOCK = register("magma_block", Block.Properties.of().lightLevel(3));
    public static final Block JUKEBOX = register("jukebox", Block.Properties.of().sound(SoundType.WOOD));
    public static final Block FIREFLY_BUSH = register("firefly_bush", Block.Properties.of().shape(Block.box(2, 0, 2, 14, 13, 14)).noCollision().sound(SoundType.GRASS));
    public static final Block DEAD_BUSH = register("dead_bush", Block.Properties.of().shape(Block.box(2, 0, 2, 14, 13, 14)).noCollision().sound(SoundType.GRASS));
    public static final Block SHORT_GRASS = register("short_grass", Block.Properties.of().shape(Block.box(2, 0, 2, 14, 13, 14)).noCollision().sound(SoundType.GRASS));

    private Blocks() {
    }

    /**
     * Does nothing itself: calling it loads this class, which registers every block above.
     */
    public static void bootstrap() {
    }

    private static Block register(final String name, final Block.Properties properties) {
        return register(name, Block::new, properties);
    }

    private static Block register(final String name, final Function<Block.Properties, Block> factory, final Block.Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), factory.apply(properties));
    }
}
