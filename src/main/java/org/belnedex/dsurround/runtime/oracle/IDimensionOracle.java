package org.belnedex.dsurround.runtime.oracle;

/// What the effects may do in the dimension of the current level.
public interface IDimensionOracle {

    /// Whether wind blows here from the simulated weather.
    boolean simulateWind();

    /// Whether rain, snow and dust fall here as particles.
    boolean particleWeather();

    /// Whether the mod's clouds replace the game's here.
    boolean dynamicClouds();

    /// Whether ground fog lies here.
    boolean groundFog();

    /// Whether world actors (dust devils, spouts, wisps, apparitions) appear here.
    boolean worldActors();

    /// The height of the cloud layer, in blocks.
    int getCloudHeight();

    int seaLevel();
}
