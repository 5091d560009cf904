package org.belnedex.dsurround.config.libraries;

import net.minecraft.world.level.biome.Biome;

import org.belnedex.dsurround.config.biome.BiomeInfo;

/// The biome configuration.
public interface IBiomeLibrary {

    BiomeInfo getBiomeInfo(Biome biome);
}
