// Stand-in for the Ecliptic Seasons API's WeatherUtil: the weather effect where an entity stands.
package com.teamtea.eclipticseasons.api.util;

import com.teamtea.eclipticseasons.api.EclipticSeasonsApi;
import com.teamtea.eclipticseasons.api.constant.solar.Season;
import com.teamtea.eclipticseasons.api.data.weather.special_effect.WeatherEffect;

import net.minecraft.world.entity.Entity;

public final class WeatherUtil {

    /** Spring's rain falls lighter. */
    private static final WeatherEffect SPRING_DRIZZLE = new WeatherEffect(0.5F);

    private WeatherUtil() {
    }

    /** The effect on the weather where the entity stands, or null when none applies. */
    public static WeatherEffect getWeatherEffectByEntity(final Entity entity) {
        return EclipticSeasonsApi.getInstance().getSubSeason(entity.level()).getSeason() == Season.SPRING ? SPRING_DRIZZLE : null;
    }
}
