package org.belnedex.dsurround.runtime.weather;

import net.minecraft.util.Mth;

/**
 * The shape of the cloud deck for the current weather: how much of the sky it covers, how far its base drops, how
 * thick it stands, and how much cirrus and overcast dimming ride with it.
 */
public record CloudCover(float coverage, float baseDrop, float minThickness, float maxThickness, float cirrus, float overcast) {

    /** The thickness of a flat, calm deck. */
    public static final float FLAT = 4.0F;

    /** The tallest a fair-weather cloud builds at the peak of the day's convection. */
    static final float FAIR_TOWER = 28.0F;

    /** The minimum thickness of a full storm deck. */
    static final float STORM_MIN = 16.0F;

    /** The top a full storm deck builds to. */
    static final float STORM_MAX = 40.0F;

    /** The extra height full thunder adds to the deck's top. */
    static final float THUNDER_TOWER = 56.0F;

    /** How far full rain drops the deck's base. */
    static final float STORM_DROP = 24.0F;

    /** How far full thunder drops the deck's base on top of the rain. */
    static final float THUNDER_DROP = 8.0F;

    /** The rain level at which the deck is fully closed. */
    static final float CLOSED_BY = 0.5F;

    /** The coverage of a closed storm deck. */
    static final float STORM_COVERAGE = 0.97F;

    /** The coverage range of a fair-weather sky, from the clearest day to the cloudiest. */
    static final float FAIR_LEAST = 0.15F;

    static final float FAIR_MOST = 0.6F;

    /** The sun angle at which convection starts building. */
    static final float BUILDS_FROM = 297.55F;

    /** The sun angle at which convection reaches its peak. */
    static final float BUILT_AT = 22.06F;

    /** The sun angle by which convection has settled back to its night level. */
    static final float SETTLED_AT = 110.04F;

    /** The convection level that remains outside the building and settling phases. */
    static final float NIGHT_CONVECTION = 0.1F;

    /** An empty, flat sky. */
    public static final CloudCover CLEAR = new CloudCover(0.0F, 0.0F, FLAT, FLAT, 0.0F, 0.0F);

    /**
     * Derives the cloud deck from the current weather.
     * <ul>
     *   <li>{@code rainLevel} - the rain level, 0 calm to 1 a storm.</li>
     *   <li>{@code thunder} - the thunder level, 0 to 1.</li>
     *   <li>{@code sunAngle} - the sun's angle in degrees, which drives the day's convection.</li>
     *   <li>{@code downfall} - the climate's moisture.</li>
     *   <li>{@code dayCover} - the day's cloudiness, see {@link #dayCover(long)}.</li>
     * </ul>
     */
    public static CloudCover of(float rainLevel, float thunder, float sunAngle, float downfall, float dayCover) {
        // Rain and thunder are clamped to 0..1 so the linear terms below stay within their storm
        // limits. sunAngle needs no clamp because convection wraps it into one turn.
        rainLevel = Mth.clamp(rainLevel, 0.0F, 1.0F);
        thunder = Mth.clamp(thunder, 0.0F, 1.0F);
        float wet = Mth.clamp(downfall, 0.0F, 1.0F);

        // The fair-weather deck: more coverage on cloudier days and in wetter climates, and taller towers while
        // convection is building.
        float fairDeck = Mth.clamp(Mth.lerp(dayCover, FAIR_LEAST, FAIR_MOST) * Mth.lerp(wet, 0.6F, 1.2F), 0.0F, 1.0F);
        // Wetness scales the convection from 0.4 in a dry climate to 1 in a wet one.
        float building = convection(sunAngle) * Mth.lerp(wet, 0.4F, 1.0F);
        // With building at 1 the top is 28, and at the night level of 0.1 it is 4 + 24 * 0.1 =
        // 6.4.
        float fairTop = FLAT + (FAIR_TOWER - FLAT) * building;

        // How far the rain has closed the deck.
        float closed = smoothstep(rainLevel / CLOSED_BY);

        // Coverage reaches STORM_COVERAGE once rain hits CLOSED_BY. The base drop and thickness
        // below keep growing in a straight line up to rain 1.
        float coverage = Mth.lerp(closed, fairDeck, STORM_COVERAGE);

        // Full rain and full thunder together drop the base by 24 + 8 = 32.
        float baseDrop = STORM_DROP * rainLevel + THUNDER_DROP * thunder;
        float minThickness = Mth.lerp(rainLevel, FLAT, STORM_MIN);

        // The top grows from the fair-weather height toward the storm's, and thunder builds it higher still.
        float maxThickness = Math.max(minThickness, Mth.lerp(rainLevel, fairTop, Math.max(fairTop, STORM_MAX)))
                + THUNDER_TOWER * thunder;

        // Cirrus fades as the deck closes.
        float cirrus = Mth.lerp(dayCover, 0.1F, 0.5F) * (1.0F - closed);

        // Overcast from the closing deck and the thunder.
        float overcast = Mth.clamp(closed * 0.6F + thunder * 0.4F, 0.0F, 1.0F);

        // Full rain and full thunder give a top of 40 + 56 = 96 over a minimum of 16.
        return new CloudCover(coverage, baseDrop, minThickness, maxThickness, cirrus, overcast);
    }

    /**
     * The day's convection at a sun angle: it rises from {@link #NIGHT_CONVECTION} to 1 between {@link #BUILDS_FROM}
     * and {@link #BUILT_AT}, falls back between {@link #BUILT_AT} and {@link #SETTLED_AT}, and stays at
     * {@link #NIGHT_CONVECTION} otherwise.
     */
    static float convection(float sunAngle) {
        float since = sunAngle - BUILDS_FROM;
        // This wraps into [0, 360), even for angles below BUILDS_FROM. For sunAngle 10, since is
        // 10 - 297.55 = -287.55, which becomes 72.45 and falls in the rising phase.
        since -= 360.0F * Mth.floor(since / 360.0F);
        // Degrees from BUILDS_FROM to BUILT_AT, wrapping past 360
        final float rising = 84.51001F;
        // Degrees from BUILT_AT to SETTLED_AT
        final float settling = 87.98F;

        // Smoothstep eases each phase in and out, so convection has no jump at the phase edges.
        if (since < rising) {
            return Mth.lerp(smoothstep(since / rising), NIGHT_CONVECTION, 1.0F);
        }

        if (since < rising + settling) {
            return Mth.lerp(smoothstep((since - rising) / settling), 1.0F, NIGHT_CONVECTION);
        }

        // The remaining 360 - 172.49 = 187.51 degrees hold the night level.
        return NIGHT_CONVECTION;
    }

    /**
     * The cloudiness of the current day, 0 to 1, held through the first half of the day and blended toward the next
     * day's over the second half.
     */
    public static float dayCover(long dayTime) {
        // floorDiv and floorMod keep a negative dayTime on the right day. A dayTime of -1 is day
        // -1 at tick 23999.
        final long daysSinceStart = Math.floorDiv(dayTime, 24000L);
        final long ticksIntoDay = Math.floorMod(dayTime, 24000L);
        final float hours = ticksIntoDay / 1000.0F;
        // At hour 18 the blend is 0.5. At hour 24 it reaches 1 and equals the next day's value, so
        // the cover is continuous across midnight.
        final float toNextDay = hours < 12.0F ? 0.0F : smoothstep((hours - 12.0F) / 12.0F);
        return Mth.lerp(toNextDay, cloudinessOf(daysSinceStart), cloudinessOf(daysSinceStart + 1L));
    }

    /** A day's cloudiness, 0 to 1, hashed from the day number alone so every client agrees. */
    static float cloudinessOf(long daysSinceStart) {
        // Long multiplication wraps modulo 2^64, which the mixing relies on.
        long h = (daysSinceStart + 7146057691288625177L) * -7046029254386353131L;
        h ^= h >>> 31;
        h *= -4658895280553007687L;
        h ^= h >>> 29;
        // The top 24 bits over 2^24 give [0, 1). The value is exact in a float, whose mantissa
        // holds 24 bits.
        return (h >>> 40) / (float) (1L << 24);
    }

    /**
     * Inputs outside 0..1 hold at the ends. The slope is zero at both ends.
     */
    private static float smoothstep(float x) {
        x = Mth.clamp(x, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * Returns a copy with the coverage and maximum thickness overridden. The minimum thickness is lowered to fit
     * under the new maximum. NaN keeps a value as it is.
     */
    public CloudCover held(float coverage, float thickness) {
        final float cover = Float.isNaN(coverage) ? this.coverage : Mth.clamp(coverage, 0.0F, 1.0F);
        // A given thickness is floored at 1.
        final float top = Float.isNaN(thickness) ? this.maxThickness : Math.max(thickness, 1.0F);
        // This keeps the minimum from ever exceeding the new maximum.
        final float bottom = Math.min(this.minThickness, top);
        return new CloudCover(cover, this.baseDrop, bottom, top, this.cirrus, this.overcast);
    }
}
