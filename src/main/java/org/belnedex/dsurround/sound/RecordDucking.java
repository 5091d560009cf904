package org.belnedex.dsurround.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * Record ducking: pull music, weather, biome and animal sounds down based on the proximity of
 * an active jukebox record. Ducking fades in/out smoothly and is applied as an extra factor
 * at final gain resolution.
 */
public final class RecordDucking {

    public static final double NEAR = 8.0D;   // full duck at/inside this distance
    public static final double FAR = 64.0D;   // no duck beyond this distance

    // Smoothing: fast attack (duck), slow decay (release) — avoids pumping.
    /* package */
    static final float IN_STEP = 0.05F;  // ~1s attack @ 20tps
    /* package */
    static final float OUT_STEP = 1F / 60F;  // ~3.0s release @ 20tps

    private static final Identifier VANILLA_RAIN = SoundEvents.WEATHER_RAIN.location();
    private static final Identifier VANILLA_RAIN_ABOVE = SoundEvents.WEATHER_RAIN_ABOVE.location();

    private static volatile float amount = 0F;          // [0..1] current smoothed ducking
    private static volatile double recordDistance = -1D; // <0 = no active record

    private RecordDucking() {
    }

    /** Target duck amount for a record at distance blocks: 1.0 near, 0.0 far, smooth between. */
    public static float target(final double blocks) {
        // Linear between NEAR and FAR, e.g. 36 blocks gives (64 - 36) / 56 = 0.5; beyond 64 it
        // clamps to 0.
        if (blocks <= NEAR) return 1F;
        return (float) Mth.clamp((FAR - blocks) / (FAR - NEAR), 0D, 1D);
    }

    /* package */
    static float step(final float amount, final float target) {
        // Moves toward target by at most one step and never overshoots: 0 to 1 takes 20 ticks, 1
        // to 0 takes 60.
        if (target > amount)
            return Math.min(target, amount + IN_STEP);
        return Math.max(target, amount - OUT_STEP);
    }

    public static float target(final double blocks, final float recordsVolume) {
        // The records slider scales the duck: at 0.5 a record inside NEAR targets 0.5, and a muted
        // records slider gives no ducking.
        return target(blocks) * Mth.clamp(recordsVolume, 0F, 1F);
    }

    /**
     * Advance the smoothed duck state for this tick. blocks is the nearest active-record
     * distance, or < 0 if no record is playing. recordsVolume is the records slider fraction.
     * Returns true if amount changed.
     */
    public static boolean tick(final double blocks, final float recordsVolume) {
        // Stored as given, so a negative value still means no active record.
        recordDistance = blocks;
        final float prev = amount;
        // With no record the target is 0, so ducking releases at OUT_STEP per tick.
        final float tgt = blocks < 0D ? 0F : target(blocks, recordsVolume);
        final float next = step(prev, tgt);
        amount = next;
        // Becomes false once amount has settled on the target.
        return next != prev;
    }

    public static void reset() {
        amount = 0F;
        recordDistance = -1D;
    }

    /* package */
    static void setAmount(final float value) {
        amount = value;
    }

    public static float amount() {
        return amount;
    }

    public static double recordDistance() {
        return recordDistance;
    }

    /* package */
    static float gain(final float amount, final float volume) {
        // Goes from 1 toward volume as amount rises, e.g. amount 0.5 with volume 0.2 gives 0.6.
        return 1F - amount * (1F - volume);
    }

    /**
     * Final gain multiplier for a vanilla sound given the current ducking amount and the
     * player's mod volume slider (0-100 percent). Lerps each affected source toward a
     * per-source duck floor; everything else (incl. the records-source record itself)
     * passes through at full level. Lower slider values duck more.
     */
    public static float scale(final SoundInstance instance, final SoundSource soundSource, final boolean stormSoundsEnabled, final int volumePercent) {
        final float amount = RecordDucking.amount;
        // Nothing is ducked, so the category lookup is skipped.
        if (amount <= 0F) return 1F;
        final float volume = volumePercent / 100F;
        return switch (soundSource) {
            // Music uses the squared slider and ducks harder: a 50% slider gives a floor of 0.25.
            case MUSIC -> gain(amount, volume * volume);
            // Weather is ducked only for mod sounds, plus vanilla rain when the flag is set.
            case WEATHER -> isModWeather(instance.getIdentifier(), stormSoundsEnabled) ? gain(amount, volume) : 1F;
            // The record itself is never ducked.
            case RECORDS -> 1F;
            default -> {
                final VolumeCategory category = VolumeCategories.of(instance);
                yield (category == VolumeCategory.BIOMES || category == VolumeCategory.ANIMALS) ? gain(amount, volume) : 1F;
            }
        };
    }

    /* package */
    static boolean isModWeather(final Identifier id, final boolean stormSoundsEnabled) {
        // && binds tighter than ||, so the namespace alone is enough and the flag only gates the
        // two rain sounds.
        return id.getNamespace().equals("dsurround") || stormSoundsEnabled && (id.equals(VANILLA_RAIN) || id.equals(VANILLA_RAIN_ABOVE));
    }
}
