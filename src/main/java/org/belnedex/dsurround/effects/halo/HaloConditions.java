package org.belnedex.dsurround.effects.halo;

import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * The shared arithmetic behind the halo overlay: the chance, the clearness, the brightness and
 * the dog azimuths.
 */
public final class HaloConditions {

    /** Clock ticks that share one roll for a halo. */
    static final long SLOT_TICKS = 6000L;
    /** Degrees above the horizon over which the sun fades in. */
    static final float SUN_FADE = 3.0F;
    /** The elevation at and above which the dogs are gone. */
    static final float HIGHEST_SUN_DOGS = 55.0F;
    /** The elevation at and below which the dogs draw at full strength. */
    static final float SUN_DOGS_FADE_FROM = 35.0F;
    /** Ice refractive indices, one per colour channel. */
    static final float[] ICE = {1.3065F, 1.3105F, 1.3170F};
    /** Coverage below which a sky is clear enough to hold a halo outright. */
    static final float CLEAR_UNTIL = 0.25F;
    /** Coverage beyond which the chance of a halo reaches zero. */
    static final float CLOUDED_BY = 0.50F;
    private HaloConditions() {
    }

    /** Whether the sky of this slot produces a halo at all; every caller in the slot agrees. */
    public static boolean slotHasHalo(final long clockTime, final float chance) {
        // Each slot of the clock is judged as its own sky.
        final long slot = Math.floorDiv(clockTime, SLOT_TICKS);

        // Seeding from the slot alone means every call in the same slot and with the same chance
        // draws the same value and gets the same answer. Only the chance can differ between
        // callers.
        return Randomizer.create(slot * -7046029254386353131L + 1751215215L).nextFloat() < chance;
    }

    /** 0 against solid coverage, 1 against a sky with scarcely a cloud in it. */
    public static float clearSky(final float coverage) {
        // Coverage of 0.25 or less gives t = 1, and 0.50 or more gives t = 0. Coverage of 0.375
        // gives t = 0.5.
        final float t = Math.clamp((CLOUDED_BY - coverage) / (CLOUDED_BY - CLEAR_UNTIL), 0F, 1F);

        // Smoothstep makes both ends flat, so 0.5 stays 0.5 and the ends meet 0 and 1 without a
        // kink.
        return t * t * (3 - 2 * t);
    }

    /** 1 with the sun comfortably up, dying away toward the horizon and 0 under it. */
    public static float sunFactor(final float elevation) {
        if (elevation <= 0) return 0F;
        // An elevation of 1.5 gives 0.5. From 3 degrees up the factor is held at 1.
        return Math.min(elevation / SUN_FADE, 1F);
    }

    /** How strongly a halo draws the sun-dogs: dogs low in the sky, a plain halo high up. */
    public static float sunDogFactor(final float elevation) {
        // At 35 degrees or lower t = 1, at 55 or higher t = 0, and at 45 t = 0.5.
        final float t = Math.clamp((HIGHEST_SUN_DOGS - elevation) / (HIGHEST_SUN_DOGS - SUN_DOGS_FADE_FROM), 0F, 1F);

        return t * t * (3 - 2 * t);
    }

    /**
     * The azimuth offset of the dogs for one refractive index: 2·asin(n'/2) - 60, where n' is the
     * index corrected for the sun's elevation. {@code NaN} where no refracted ray exists.
     */
    public static float sunDogAzimuth(final float elevation, final float index) {
        final double h = Math.toRadians(elevation);
        final double sinH = Math.sin(h);
        // At h = 0 the corrected index equals the index. At 90 degrees cos h is 0, so the division
        // yields infinity and falls to the NaN below.
        final double effective = Math.sqrt(index * index - sinH * sinH) / Math.cos(h);
        final double crossing = effective * 0.5D;

        if (crossing >= 1D) return Float.NaN;

        // With n = 1.3105 at the horizon, crossing is 0.655 and asin gives about 40.9 degrees, so
        // the result is about 21.8.
        return (float) (2 * Math.toDegrees(Math.asin(crossing)) - 60);
    }
}
