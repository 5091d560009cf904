/*
 * Answers season questions for a level without seasons, taking temperature and precipitation from
 * the biome the level oracle reports at a spot. The public getTemperatureAt and getPrecipitationAt
 * only delegate to the protected hooks temperatureAt and precipitationAt. precipitationAt asks
 * precipitates first, then passes temperatureAt to snowsAt. A subclass that overrides
 * temperatureAt therefore changes both the temperature it reports and whether rain turns to snow,
 * with no other override.
 */
package org.belnedex.dsurround.lib.seasons.compat;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

import org.belnedex.dsurround.lib.seasons.ISeasonalInformation;
import org.belnedex.dsurround.runtime.oracle.ILevelOracle;

/**
 * A season provider that, unless a subclass knows better, answers as a world without seasons: the biome's own
 * temperature and precipitation, no season, no cap on the rain.
 */
public abstract class AbstractSeasonProvider implements ISeasonalInformation {

    /** Below this temperature precipitation falls as snow. */
    static final float SNOW_TEMPERATURE = 0.15F;

    /**
     * Gives the level, its biome at a spot and its sea level; subclasses read it directly or
     * through level().
     */
    protected final ILevelOracle levelOracle;
    private final String name;

    protected AbstractSeasonProvider(final String name, final ILevelOracle levelOracle) {
        this.name = name;
        this.levelOracle = levelOracle;
    }

    /**
     * Asks the oracle on every call rather than holding a level, so the answer follows whatever
     * level the oracle holds now.
     */
    protected Level level() {
        return this.levelOracle.level();
    }

    @Override
    public String getProviderName() {
        return this.name;
    }

    @Override
    public boolean hasSeasons() {
        return false;
    }

    @Override
    public Optional<Component> getCurrentSeason() {
        return Optional.empty();
    }

    @Override
    public Optional<Component> getCurrentSeasonTranslated() {
        return Optional.empty();
    }

    @Override
    public boolean isSpring() {
        return false;
    }

    @Override
    public boolean isSummer() {
        return false;
    }

    @Override
    public boolean isAutumn() {
        return false;
    }

    @Override
    public boolean isWinter() {
        return false;
    }

    @Override
    public boolean isEarly() {
        return false;
    }

    @Override
    public boolean isMiddle() {
        return false;
    }

    @Override
    public boolean isLate() {
        return false;
    }

    @Override
    public float getTemperatureAt(final BlockPos blockPos) {
        return temperatureAt(blockPos);
    }

    @Override
    public Biome.Precipitation getPrecipitationAt(final BlockPos blockPos) {
        return precipitationAt(blockPos);
    }

    protected float temperatureAt(final BlockPos blockPos) {
        // The biome's temperature for that position, given the oracle's sea level.
        return this.levelOracle.biomeHolder(blockPos).value().getTemperature(blockPos, this.levelOracle.seaLevel());
    }

    protected Biome.Precipitation precipitationAt(final BlockPos blockPos) {
        // A biome without precipitation gives NONE whatever its temperature.
        if (!precipitates(blockPos))
            return Biome.Precipitation.NONE;
        // Uses the overridable hook, not the biome directly: with the default threshold, 0.1 gives
        // SNOW and 0.8 gives RAIN.
        return snowsAt(blockPos, temperatureAt(blockPos)) ? Biome.Precipitation.SNOW : Biome.Precipitation.RAIN;
    }

    protected boolean precipitates(final BlockPos blockPos) {
        return this.levelOracle.biomeHolder(blockPos).value().hasPrecipitation();
    }

    @Override
    public boolean snowsAt(final BlockPos blockPos, final float temperature) {
        // Strictly below, so a temperature of exactly 0.15 still rains.
        return temperature < SNOW_TEMPERATURE;
    }

    @Override
    public boolean isSnowCovered(final BlockPos blockPos, final BlockState blockState) {
        return false;
    }

    @Override
    public float getRainCap() {
        // 1 is the top of the 0-to-1 range, so the rain's strength is never cut.
        return 1F;
    }
}
