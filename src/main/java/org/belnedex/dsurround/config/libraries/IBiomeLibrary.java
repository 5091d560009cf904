package org.belnedex.dsurround.config.libraries;

import java.util.function.Consumer;

import net.minecraft.world.level.biome.Biome;

import org.belnedex.dsurround.config.biome.BiomeInfo;
import org.belnedex.dsurround.lib.scripting.ScriptDefinitions;

/// The biome configuration.
public interface IBiomeLibrary {

    BiomeInfo getBiomeInfo(Biome biome);

    /// Takes the constants and the biome functions, which the configuration's biome selectors use.
    void defineScripts(ScriptDefinitions definitions, Consumer<String> problems);
}
