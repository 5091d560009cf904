package org.belnedex.dsurround.runtime.weather;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Sound ids and loudness curves for rain and dust.
 */
public final class StormSounds {

    public static final Identifier RAIN = Identifier.fromNamespaceAndPath("dsurround", "weather.rain");

    public static final Identifier RAIN_MEDIUM = Identifier.fromNamespaceAndPath("dsurround", "weather.rain.medium");

    /**
     * Layers for rain on particular surfaces.
     */
    public static final Identifier RAIN_LEAVES = Identifier.fromNamespaceAndPath("dsurround", "weather.rain.leaves");

    public static final Identifier RAIN_METAL = Identifier.fromNamespaceAndPath("dsurround", "weather.rain.metal");

    public static final Identifier RAIN_GLASS = Identifier.fromNamespaceAndPath("dsurround", "weather.rain.glass");

    public static final Identifier RAIN_WATER = Identifier.fromNamespaceAndPath("dsurround", "weather.rain.water");

    public static final Identifier DUST = Identifier.fromNamespaceAndPath("dsurround", "weather.dust");

    /**
     * The calm share with no rain at all.
     */
    static final float QUIETEST = 0.5F;

    /**
     * Rain levels where the heavy share starts rising and where it is full.
     */
    static final float HEAVY_FROM = 0.5F;
    static final float HEAVY_FULL = 0.9F;

    /**
     * Rain levels where the medium share starts rising, where it is full, and where it starts fading
     * out.
     */
    static final float MEDIUM_FROM = 0.2F;
    static final float MEDIUM_FULL = 0.5F;
    static final float MEDIUM_FADE = 0.7F;

    /**
     * Share of the summed shares given to a surface layer.
     */
    static final float LAYER_SHARE = 0.7F;

    /**
     * Dust loudness at full calm share, and how far its pitch may stray from 1.
     */
    static final float DUST_VOLUME = 0.2F;
    static final float DUST_PITCH_RANGE = 0.1F;

    public static final int SOUND_CHANCE = 3;

    private StormSounds() {
    }

    /**
     * Rises from {@link #QUIETEST} with no rain to 1 at full rain.
     */
    public static float calmShare(final float rainLevel) {
        // Clamped, so any rain level gives 0.5 to 1. For example, 0.5 gives 0.75.
        return Mth.lerp(Mth.clamp(rainLevel, 0.0F, 1.0F), QUIETEST, 1.0F);
    }

    /**
     * Eases in from {@link #HEAVY_FROM} to {@link #HEAVY_FULL}.
     */
    public static float heavyShare(final float rainLevel) {
        return smoothStep(HEAVY_FROM, HEAVY_FULL, rainLevel);
    }

    /**
     * Eases in from {@link #MEDIUM_FROM} to {@link #MEDIUM_FULL}, then out from {@link #MEDIUM_FADE}
     * to full rain.
     */
    public static float mediumShare(final float rainLevel) {
        final var rising = smoothStep(MEDIUM_FROM, MEDIUM_FULL, rainLevel);
        final var fading = smoothStep(MEDIUM_FADE, 1.0F, rainLevel);
        // For example, 0.6 gives 1 × (1 − 0) = 1, 0.85 gives 1 × (1 − 0.5) = 0.5, and full rain
        // gives 0.
        return rising * (1.0F - fading);
    }

    /**
     * Smooth step between {@code edge0} and {@code edge1}, staying 0 below the first and 1 above the last.
     */
    private static float smoothStep(final float edge0, final float edge1, final float level) {
        // The edges must differ or this divides by zero. For example, level 0.35 between 0.2 and
        // 0.5 gives t = 0.5 and a result of 0.5.
        final var t = Mth.clamp((level - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Loudness of a surface layer: {@link #LAYER_SHARE} of the calm, medium and heavy shares summed.
     */
    public static float layerShare(final float rainLevel) {
        // The sum is not capped. At rain 0.6 it is 0.7 × (0.8 + 1 + 0.156) ≈ 1.37, and at full
        // rain 0.7 × 2 = 1.4.
        return LAYER_SHARE * (calmShare(rainLevel) + mediumShare(rainLevel) + heavyShare(rainLevel));
    }

    /**
     * The share left over besides {@link #LAYER_SHARE}.
     */
    public static float keptShare() {
        // 1 − 0.7 = 0.3.
        return 1.0F - LAYER_SHARE;
    }

    /**
     * Dust loudness, following the calm share.
     */
    public static float dustVolume(final float rainLevel) {
        // Runs from 0.1 with no rain to 0.2 at full rain.
        return DUST_VOLUME * calmShare(rainLevel);
    }

    /**
     * A pitch within {@link #DUST_PITCH_RANGE} of 1, from a roll between 0 and 1.
     */
    public static float dustPitch(final float roll) {
        // For example, a roll of 0 gives 0.9, 0.5 gives 1.0 and 1 gives 1.1.
        return 1.0F + (roll * 2.0F - 1.0F) * DUST_PITCH_RANGE;
    }

    /**
     * True when the roll is below the number of ticks since the last sound.
     */
    public static boolean isTimeForSound(final int roll, final int ticksSinceLast) {
        // Never true when no ticks have passed. For a roll from 0 to N − 1, the chance is
        // ticksSinceLast / N, rising each tick until it is certain.
        return roll < (ticksSinceLast);
    }
}
