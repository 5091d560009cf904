package org.belnedex.dsurround.runtime.weather;

import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.MapColor;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.BiomeTrait;
import org.belnedex.dsurround.config.biome.BiomeInfo;
import org.belnedex.dsurround.config.biome.biometraits.BiomeTraits;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.effects.precipitation.PrecipitationShaders;
import org.belnedex.dsurround.lib.platform.FeatureConflict;

/**
 * Decides where dust storms blow and what colour their dust is.
 */
public final class DustStorms {

    /** The colour of ordinary sand dust. */
    public static final int SAND_COLOR = MapColor.SAND.col;

    /** The colour of the badlands' red dust. */
    public static final int RED_SAND_COLOR = MapColor.COLOR_ORANGE.col;

    /** The highest downfall a wasteland may have and still carry dust. */
    static final float WASTELAND_MAX_DOWNFALL = 0.1F;

    /**
     * The class holds only static methods.
     */
    private DustStorms() {}

    /**
     * Whether dust storms are drawn at all: enabled in the config, no conflicting particle weather mod installed,
     * and the precipitation shaders available.
     */
    public static boolean enabled(Configuration.WeatherOptions options) {
        // The conflict check always runs because it is an argument. The shader check runs only
        // when the config and conflict checks pass.
        return enabled(options, FeatureConflict.PARTICLE_WEATHER.isBlocked()) && PrecipitationShaders.isAvailable();
    }

    /** {@link #enabled} with the conflict check passed in. */
    static boolean enabled(Configuration.WeatherOptions options, boolean weatherModInstalled) {
        // This overload takes the conflict as a flag, so the rule can be checked without querying
        // the platform.
        return options.precipitation.enableParticlePrecipitation
                && options.precipitation.enableDustStorms
                && !weatherModInstalled;
    }

    /**
     * Whether dust blows in a biome. Only where nothing else is falling.
     */
    public static boolean isDusty(Biome.Precipitation fallingNow, Biome biome, IBiomeLibrary biomeLibrary) {
        // The check runs before the library lookup, so raining or snowing biomes skip it.
        if (fallingNow != Biome.Precipitation.NONE) {
            return false;
        }
        final BiomeInfo info = biomeLibrary.getBiomeInfo(biome);
        return isDusty(info.getTraits(), info.getDownfall());
    }

    /** {@link #isDusty} with the biome's traits and downfall already in hand. */
    static boolean isDusty(Biome.Precipitation fallingNow, BiomeTraits traits, float downfall) {
        // This is the same rule as the public overload, with no library lookup.
        return fallingNow == Biome.Precipitation.NONE && isDusty(traits, downfall);
    }

    /**
     * The dust's colour for a biome: red in the badlands, sand everywhere else.
     */
    public static int dustColor(Biome biome, IBiomeLibrary biomeLibrary) {
        return dustColor(biomeLibrary.getBiomeInfo(biome).getTraits());
    }

    /** {@link #dustColor} from the biome's traits. */
    static int dustColor(BiomeTraits traits) {
        // Badlands wins even when a biome is also a desert.
        return traits.contains(BiomeTrait.BADLANDS)
                ? RED_SAND_COLOR
                : SAND_COLOR;
    }

    /**
     * Whether a biome's traits carry dust: deserts, badlands, dry sandy biomes, and dry wastelands.
     */
    static boolean isDusty(BiomeTraits traits, float downfall) {
        // && binds tighter than ||, so a biome needs both DRY and SANDY. Deserts and badlands
        // carry dust at any downfall.
        return traits.contains(BiomeTrait.DESERT)
                || traits.contains(BiomeTrait.BADLANDS)
                || traits.contains(BiomeTrait.DRY) && traits.contains(BiomeTrait.SANDY)
                || isDustyWasteland(traits, downfall);
    }

    /**
     * A wasteland carries dust only when it is dry enough and is not a nether, end, cold, snowy or swamp biome.
     */
    private static boolean isDustyWasteland(BiomeTraits traits, float downfall) {
        // The limit is strict, so a downfall of exactly 0.1 carries no dust.
        return traits.contains(BiomeTrait.WASTELAND)
                && downfall < WASTELAND_MAX_DOWNFALL
                && !traits.contains(BiomeTrait.NETHER)
                && !traits.contains(BiomeTrait.END)
                && !traits.contains(BiomeTrait.COLD)
                && !traits.contains(BiomeTrait.SNOWY)
                && !traits.contains(BiomeTrait.SWAMP);
    }
}
