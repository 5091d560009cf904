// Stand-in for the game's Biome: a climate (base temperature, downfall, whether anything falls) and a water colour;
// the temperature and what falls at a position are computed from them.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public final class Biome {
    // Below this temperature what falls is snow.
    private static final float SNOW_TEMPERATURE = 0.15F;
    // The air cools with height from this many blocks above the sea level on, by so much a block.
    private static final int COOLING_START = 16;
    private static final float COOLING_PER_BLOCK = 0.00125F;

    private final boolean hasPrecipitation;
    private final float baseTemperature;
    private final float downfall;
    private final int waterColor;

    public Biome(final boolean hasPrecipitation, final float baseTemperature, final float downfall, final int waterColor) {
        this.hasPrecipitation = hasPrecipitation;
        this.baseTemperature = baseTemperature;
        this.downfall = downfall;
        this.waterColor = waterColor;
    }

    public boolean hasPrecipitation() {
        return this.hasPrecipitation;
    }

    public float getBaseTemperature() {
        return this.baseTemperature;
    }

    public float getDownfall() {
        return this.downfall;
    }

    public int getWaterColor() {
        return this.waterColor;
    }

    /**
     * The base temperature, cooler with height above the sea level.
     */
    public float getTemperature(final BlockPos pos, final int seaLevel) {
        final int above = pos.getY() - seaLevel - COOLING_START;
        return above > 0 ? this.baseTemperature - above * COOLING_PER_BLOCK : this.baseTemperature;
    }

    /**
     * Nothing where the biome has no precipitation, else snow where it is cold enough and rain elsewhere.
     */
    public Precipitation getPrecipitationAt(final BlockPos pos, final int seaLevel) {
        if (!this.hasPrecipitation)
            return Precipitation.NONE;
        return getTemperature(pos, seaLevel) < SNOW_TEMPERATURE ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public enum Precipitation {
        NONE,
        RAIN,
        SNOW
    }
}
