package org.belnedex.dsurround.runtime.oracle;

import net.minecraft.world.level.Level;

import org.belnedex.dsurround.lib.GameUtils;

/// Answers by the dimension of the client's current level: the overworld has weather, wind, clouds and ground fog;
/// world actors appear in the overworld and the nether; elsewhere, or out of a level, none of these.
public final class DimensionOracle implements IDimensionOracle {

    /// The height of the overworld's cloud layer.
    private static final int CLOUD_HEIGHT = 192;

    private final ILevelOracle levelOracle;

    public DimensionOracle(final ILevelOracle levelOracle) {
        this.levelOracle = levelOracle;
    }

    @Override
    public boolean simulateWind() {
        return inOverworld();
    }

    @Override
    public boolean particleWeather() {
        return inOverworld();
    }

    @Override
    public boolean dynamicClouds() {
        return inOverworld();
    }

    @Override
    public boolean groundFog() {
        return inOverworld();
    }

    @Override
    public boolean worldActors() {
        return GameUtils.getWorld().map(level -> level.dimension().equals(Level.OVERWORLD) || level.dimension().equals(Level.NETHER)).orElse(false);
    }

    @Override
    public int getCloudHeight() {
        return CLOUD_HEIGHT;
    }

    @Override
    public int seaLevel() {
        return this.levelOracle.seaLevel();
    }

    private static boolean inOverworld() {
        return GameUtils.getWorld().map(level -> level.dimension().equals(Level.OVERWORLD)).orElse(false);
    }
}
