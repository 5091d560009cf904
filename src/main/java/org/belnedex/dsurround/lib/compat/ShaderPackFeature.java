package org.belnedex.dsurround.lib.compat;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.belnedex.dsurround.Configuration;

/**
 * An effect of the mod that a shader pack may also provide, with the test of
 * the configuration that tells whether the mod's own effect is switched on.
 */
public enum ShaderPackFeature {
    AURORAS(config -> config.auroraOptions.enableAuroras),
    RAINBOWS(config -> config.weatherOptions.sky.enableRainbows),
    HALOS(config -> config.weatherOptions.sky.enableHalos),
    GROUND_FOG(config -> config.fogOptions.enableGroundFog),
    DYNAMIC_CLOUDS(config -> config.weatherOptions.sky.enableDynamicClouds),
    PARTICLE_WEATHER(config -> config.weatherOptions.precipitation.enableParticlePrecipitation),
    WINDOW_FROST(config -> config.weatherOptions.enableWindowFrost),
    /**
     * On when either fireflies or flame jets give light.
     */
    LIGHTS(config -> config.fireflyOptions.enableLight || config.flameJetOptions.enableLight),
    /**
     * Always counted as switched on, whatever the configuration holds.
     */
    SOFT_PARTICLES(config -> true),
    BURNING_FLAMES(config -> config.entityEffects.enableBurningEffect),
    FOOTPRINTS(config -> config.entityEffects.enableFootprints || config.entityEffects.enableTrackedFootprints),
    /**
     * Needs all three settings on.
     */
    APPARITIONS(config -> config.worldActorOptions.enableWorldActors && config.worldActorOptions.enableApparitions && config.scaryContent.allowScaryContent);

    private final Predicate<Configuration> switchedOn;

    ShaderPackFeature(final Predicate<Configuration> switchedOn) {
        this.switchedOn = switchedOn;
    }

    public boolean isSwitchedOn(final Configuration config) {
        return this.switchedOn.test(config);
    }

    /**
     * The features that are switched on in the configuration.
     */
    public static List<ShaderPackFeature> switchedOn(final Configuration config) {
        // Keeps declaration order; the list returned cannot be changed.
        return Arrays.stream(values()).filter(feature -> feature.isSwitchedOn(config)).toList();
    }

    public String translationKey() {
        // Lowercased with Locale.ROOT so the key does not change with the default locale;
        // GROUND_FOG gives dsurround.shader_pack.ground_fog. Renaming a constant changes its key.
        return "dsurround.shader_pack." + this.name().toLowerCase(Locale.ROOT);
    }
}
