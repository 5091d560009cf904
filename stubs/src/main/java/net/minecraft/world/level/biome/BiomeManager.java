// Stand-in for the game's BiomeManager: the seed the level's biome lookups are zoomed with, from the world seed.
package net.minecraft.world.level.biome;

public class BiomeManager {
    public final long biomeZoomSeed;

    public BiomeManager(final long biomeZoomSeed) {
        this.biomeZoomSeed = biomeZoomSeed;
    }
}
