// Stand-in for the Ecliptic Seasons API: the season of a level from its day time, what falls where, snowy blocks.
package com.teamtea.eclipticseasons.api;

import com.teamtea.eclipticseasons.api.constant.solar.Season;
import com.teamtea.eclipticseasons.api.constant.solar.SolarTerm;
import com.teamtea.eclipticseasons.api.util.EclipticUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public final class EclipticSeasonsApi {

    private static final EclipticSeasonsApi INSTANCE = new EclipticSeasonsApi();

    /** Below this temperature it snows. */
    private static final float SNOW_TEMPERATURE = 0.15F;

    public static EclipticSeasonsApi getInstance() {
        return INSTANCE;
    }

    public boolean isSeasonEnabled(final Level level) {
        return level != null;
    }

    public SolarTerm getSolarTerm(final Level level) {
        return SolarTerm.of(level);
    }

    public Season.Sub getSubSeason(final Level level) {
        return isSeasonEnabled(level) ? Season.Sub.of(getSolarTerm(level)) : Season.Sub.NONE;
    }

    public Biome.Precipitation getPrecipitationAt(final Level level, final BlockPos pos) {
        final var biome = level.getBiome(pos).value();
        if (!biome.hasPrecipitation())
            return Biome.Precipitation.NONE;
        return EclipticUtil.getTemperatureFloat(level, biome, pos) < SNOW_TEMPERATURE ? Biome.Precipitation.SNOW : Biome.Precipitation.RAIN;
    }

    /** Whether a block open to the sky wears snow: in winter, where it snows. */
    public boolean isSnowyBlock(final Level level, final BlockState state, final BlockPos pos) {
        return getSubSeason(level).getSeason() == Season.WINTER && !state.isAir()
                && getPrecipitationAt(level, pos.above()) == Biome.Precipitation.SNOW;
    }
}
