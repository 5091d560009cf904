// Stand-in for the Serene Seasons API's SeasonHelper: the season of a level, from its day time, and the temperature
// it gives a biome.
package sereneseasons.api.season;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class SeasonHelper {

    /** Days each part of a season lasts. */
    public static final int SUB_SEASON_DAYS = 8;

    /** How much each season warms or cools a biome. */
    private static final float[] TEMPERATURE_SHIFT = {0F, 0.2F, -0.1F, -0.7F};

    private SeasonHelper() {
    }

    public static Season.SubSeason getSubSeason(final Level level) {
        final long day = level.getDayTime() / 24_000L;
        return Season.SubSeason.values()[(int) (day / SUB_SEASON_DAYS % 12)];
    }

    /** The biome's temperature at a spot in the current season. */
    public static float getBiomeTemperature(final Level level, final Holder<Biome> biome, final BlockPos pos) {
        return biome.value().getTemperature(pos, level.getSeaLevel()) + TEMPERATURE_SHIFT[getSubSeason(level).getSeason().ordinal()];
    }
}
