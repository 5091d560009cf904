package org.belnedex.dsurround.runtime.weather;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

/**
 * How wet the ground is at a spot under the current weather.
 */
public final class GroundWetness {

    /** The wetness at which the ground counts as muddy. */
    public static final float MUDDY = 0.25F;

    private GroundWetness() {}

    /**
     * How open a spot is to rain: its shelter exposure where the biome rains there, 0 otherwise.
     */
    public static float openToRain(Level level, BlockPos pos) {
        // Only rain counts. Snow or no precipitation leaves the spot at 0.
        final boolean rains = level.getBiome(pos).value().getPrecipitationAt(pos, level.getSeaLevel()) == Biome.Precipitation.RAIN;
        return rains ? Shelter.exposure(level, pos) : 0.0F;
    }

    /**
     * The wetness of the ground at a spot: the current precipitation level times the spot's openness to rain.
     */
    public static float at(IWeatherSimulation weather, Level level, BlockPos pos) {
        final float falling = weather.precipitationLevel(level.getRainLevel(1.0F));
        // Returning early skips the biome and shelter lookups when nothing is falling, and never
        // yields negative wetness.
        if (falling <= 0.0F) {
            return 0.0F;
        }
        return falling * openToRain(level, pos);
    }
}
