// Stand-in for the game's Biomes: the keys of the vanilla biomes the stand-in level offers; here also their values,
// registered in the biome registry that the level serves.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    private static final int WATER = 0x3F76E4;

    public static final Registry<Biome> REGISTRY = new Registry<>(Registries.BIOME);

    /**
     * The game's Biomes class holds only these keys, and each biome's climate comes from data;
     * this stub builds every value in code and registers it here itself.
     */
    public static final ResourceKey<Biome> PLAINS = register("plains", new Biome(true, 0.8F, 0.4F, WATER));
    public static final ResourceKey<Biome> DESERT = register("desert", new Biome(false, 2.0F, 0.0F, WATER));
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains", new Biome(true, 0.0F, 0.5F, WATER));
    public static final ResourceKey<Biome> OCEAN = register("ocean", new Biome(true, 0.5F, 0.5F, WATER));
    public static final ResourceKey<Biome> SWAMP = register("swamp", new Biome(true, 0.8F, 0.9F, 0x617B64));
    public static final ResourceKey<Biome> BADLANDS = register("badlands", new Biome(false, 2.0F, 0.0F, WATER));
    public static final ResourceKey<Biome> FOREST = register("forest", new Biome(true, 0.7F, 0.8F, WATER));
    public static final ResourceKey<Biome> TAIGA = register("taiga", new Biome(true, 0.25F, 0.8F, WATER));
    public static final ResourceKey<Biome> RIVER = register("river", new Biome(true, 0.5F, 0.5F, WATER));
    public static final ResourceKey<Biome> BEACH = register("beach", new Biome(true, 0.8F, 0.4F, WATER));
    public static final ResourceKey<Biome> JUNGLE = register("jungle", new Biome(true, 0.95F, 0.9F, WATER));
    public static final ResourceKey<Biome> SAVANNA = register("savanna", new Biome(false, 2.0F, 0.0F, WATER));
    public static final ResourceKey<Biome> THE_NETHER = register("the_nether", new Biome(false, 2.0F, 0.0F, WATER));
    public static final ResourceKey<Biome> THE_END = register("the_end", new Biome(false, 0.5F, 0.5F, WATER));

    private Biomes() {
    }

    private static ResourceKey<Biome> register(final String name, final Biome biome) {
        final var key = ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
        Registry.register(REGISTRY, key.identifier(), biome);
        return key;
    }
}
