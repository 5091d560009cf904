package org.belnedex.dsurround.lib.seasons;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What the season does to the weather: the season itself, and the temperature, precipitation and snow cover it
 * gives at a spot.
 */
public interface ISeasonalInformation {

    /** The name of the mod the seasons come from. */
    String getProviderName();

    /** Whether the level has seasons. */
    boolean hasSeasons();

    /** The season's name, when there is one. */
    Optional<Component> getCurrentSeason();

    /** The season's name in the player's language, when there is one. */
    Optional<Component> getCurrentSeasonTranslated();

    boolean isSpring();

    boolean isSummer();

    boolean isAutumn();

    boolean isWinter();

    /** Whether the season is in its first third. */
    boolean isEarly();

    boolean isMiddle();

    boolean isLate();

    /** The temperature at a spot. */
    float getTemperatureAt(BlockPos blockPos);

    /** What falls at a spot when it rains. */
    Biome.Precipitation getPrecipitationAt(BlockPos blockPos);

    /** Whether it snows at a spot of the given temperature. */
    boolean snowsAt(BlockPos blockPos, float temperature);

    /** Whether the block at a spot is covered with snow. */
    boolean isSnowCovered(BlockPos blockPos, BlockState blockState);

    /** The season's ceiling on the rain's strength, 0 to 1; a value that isn't finite means no limit. */
    float getRainCap();
}
