// Stand-in for the game's VillagerType: the keys of the villager types, and the type a biome gives its villagers.
package net.minecraft.world.entity.npc.villager;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

public final class VillagerType {
    public static final ResourceKey<VillagerType> DESERT = key("desert");
    public static final ResourceKey<VillagerType> JUNGLE = key("jungle");
    public static final ResourceKey<VillagerType> PLAINS = key("plains");
    public static final ResourceKey<VillagerType> SAVANNA = key("savanna");
    public static final ResourceKey<VillagerType> SNOW = key("snow");
    public static final ResourceKey<VillagerType> SWAMP = key("swamp");
    public static final ResourceKey<VillagerType> TAIGA = key("taiga");

    private static final Map<ResourceKey<Biome>, ResourceKey<VillagerType>> BY_BIOME = Map.of(Biomes.DESERT, DESERT, Biomes.BADLANDS, DESERT,
            Biomes.JUNGLE, JUNGLE, Biomes.SAVANNA, SAVANNA, Biomes.SNOWY_PLAINS, SNOW, Biomes.SWAMP, SWAMP, Biomes.TAIGA, TAIGA);

    private VillagerType() {
    }

    /// The type of the villagers of a biome; plains for a biome without its own.
    public static ResourceKey<VillagerType> byBiome(final Holder<Biome> biome) {
        return biome.unwrapKey().map(key -> BY_BIOME.getOrDefault(key, PLAINS)).orElse(PLAINS);
    }

    private static ResourceKey<VillagerType> key(final String name) {
        return ResourceKey.create(Registries.VILLAGER_TYPE, Identifier.withDefaultNamespace(name));
    }
}
