// Stand-in for the Ecliptic Seasons API's WeatherEffect: a factor on how much rain falls.
package com.teamtea.eclipticseasons.api.data.weather.special_effect;

public final class WeatherEffect {

    private final float amount;

    public WeatherEffect(final float amount) {
        this.amount = amount;
    }

    public boolean shouldChangeAmount(final boolean rain) {
        return rain && this.amount != 1F;
    }

    public float getModifiedAmount(final float base, final boolean rain) {
        return rain ? base * this.amount : base;
    }
}
