// Stand-in for the Ecliptic Seasons API's EclipticUtil: a biome's temperature in the current solar term.
package com.teamtea.eclipticseasons.api.util;

import com.teamtea.eclipticseasons.api.constant.solar.SolarTerm;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class EclipticUtil {

    /** How far the year's warmest and coldest terms move a biome's temperature. */
    private static final float SWING = 0.5F;

    private EclipticUtil() {
    }

    /** The biome's temperature, warmest at the summer solstice and coldest at the winter solstice. */
    public static float getTemperatureFloat(final Level level, final Biome biome, final BlockPos pos) {
        final int term = SolarTerm.of(level).ordinal();
        final float shift = SWING * Mth.cos((term - SolarTerm.SUMMER_SOLSTICE.ordinal()) / 24F * Mth.TWO_PI);
        return biome.getTemperature(pos, level.getSeaLevel()) + shift;
    }
}
