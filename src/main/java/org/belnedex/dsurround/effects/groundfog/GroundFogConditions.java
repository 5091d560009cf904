package org.belnedex.dsurround.effects.groundfog;

import net.minecraft.util.Mth;

/**
 * The pure mapping from the simulated sky state to the ground mist strength: sun angle, wind
 * and precipitation.
 */
public final class GroundFogConditions {

    /** Sun angle where the weight starts rising from {@link #DAYTIME} toward 1.0. */
    static final float GATHERS_FROM = 62.45F;
    /** Sun angle where the weight reaches 1.0. */
    static final float GATHERED_AT = 93.52F;
    /** Sun angle where the weight starts falling back toward {@link #DAYTIME}. */
    static final float BURNS_OFF_FROM = 297.55F;
    /** Sun angle where the weight is back at {@link #DAYTIME}. */
    static final float BURNED_OFF_AT = 325.4F;

    /** Residual weight outside the full range. */
    static final float DAYTIME = 0.35F;

    /** Wind range over which the mist thins. */
    static final float WIND_THINS_FROM = 60.0F;
    static final float WIND_THINS_TO = 200.0F;
    /** Weight left at the strongest wind. */
    static final float WINDIEST = 0.3F;
    /** Fraction of strength removed by full precipitation. */
    static final float RAIN_BREAKS_UP = 0.6F;

    private GroundFogConditions() {
    }

    /** Weight from the sun angle: 1.0 in the full range, {@link #DAYTIME} outside, eased between. */
    public static float timeOfDay(float sunAngle) {
        // Wraps any angle, negative ones included, into [0, 360); -10 becomes 350.
        float angle = sunAngle - 360.0F * Mth.floor(sunAngle / 360.0F);
        if (angle >= GATHERED_AT && angle < BURNS_OFF_FROM) {
            return 1.0F;
        }
        if (angle >= BURNS_OFF_FROM && angle < BURNED_OFF_AT) {
            return Mth.lerp(ease((angle - BURNS_OFF_FROM) / (BURNED_OFF_AT - BURNS_OFF_FROM)), 1.0F, DAYTIME);
        }
        if (angle >= GATHERS_FROM && angle < GATHERED_AT) {
            return Mth.lerp(ease((angle - GATHERS_FROM) / (GATHERED_AT - GATHERS_FROM)), DAYTIME, 1.0F);
        }
        // Below 62.45 and from 325.4 upward, including angles near 0.
        return DAYTIME;
    }

    /** {@code 1.0} in calm air, easing toward {@link #WINDIEST} as the wind rises. */
    public static float wind(float windPercent) {
        // For example, wind 130 gives t 0.5, ease 0.5 and a weight of 0.65. Wind of 60 or less
        // gives 1.0.
        float t = Mth.clamp((windPercent - WIND_THINS_FROM) / (WIND_THINS_TO - WIND_THINS_FROM), 0.0F, 1.0F);
        return Mth.lerp(ease(t), 1.0F, WINDIEST);
    }

    /** {@code 1.0} in clear weather, reduced by {@link #RAIN_BREAKS_UP} under full precipitation. */
    public static float rain(float rainLevel) {
        // Full precipitation leaves 0.4; the rain level is clamped first.
        return 1.0F - RAIN_BREAKS_UP * Mth.clamp(rainLevel, 0.0F, 1.0F);
    }

    /**
     * Mist strength 0..1: the product of the time of day, wind and rain weights and the clamped
     * exposure.
     */
    public static float strength(float sunAngle, float windPercent, float rainLevel, float exposure) {
        return timeOfDay(sunAngle) * wind(windPercent) * rain(rainLevel) * Mth.clamp(exposure, 0.0F, 1.0F);
    }

    /**
     * Smoothstep: 0 maps to 0 and 1 to 1, with zero slope at both ends, so the blends meet the
     * flat ranges without a kink.
     */
    private static float ease(float t) {
        return t * t * (3.0F - 2.0F * t);
    }
}
