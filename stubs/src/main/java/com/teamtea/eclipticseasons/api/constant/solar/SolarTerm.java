// Stand-in for the Ecliptic Seasons API's SolarTerm: the 24 solar terms of its year, from the level's day time.
package com.teamtea.eclipticseasons.api.constant.solar;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public enum SolarTerm {
    BEGINNING_OF_SPRING, RAIN_WATER, INSECTS_AWAKENING, SPRING_EQUINOX, FRESH_GREEN, GRAIN_RAIN,
    BEGINNING_OF_SUMMER, LESSER_FULLNESS, GRAIN_IN_EAR, SUMMER_SOLSTICE, LESSER_HEAT, GREATER_HEAT,
    BEGINNING_OF_AUTUMN, END_OF_HEAT, WHITE_DEW, AUTUMNAL_EQUINOX, COLD_DEW, FIRST_FROST,
    BEGINNING_OF_WINTER, LIGHT_SNOW, HEAVY_SNOW, WINTER_SOLSTICE, LESSER_COLD, GREATER_COLD;

    /** Days each solar term lasts. */
    public static final int TERM_DAYS = 4;

    public static SolarTerm of(final Level level) {
        return values()[(int) (level.getDayTime() / 24_000L / TERM_DAYS % 24)];
    }

    public Component getTranslation() {
        return Component.literal(name().toLowerCase(Locale.ROOT).replace('_', ' '));
    }
}
