package org.belnedex.dsurround.effects.precipitation;

import net.minecraft.util.Mth;

/**
 * The rain, snow and dust falling around the player, within {@link #radius()} blocks, and their packing for
 * drawing.
 * <p>
 * Only what drawing reads is here; the stepping that fills the field comes with the precipitation handler.
 */
public final class PrecipitationField {

    /** The kinds a drop can be; the pipelines' KIND_* defines match them. */
    static final byte RAIN = 0;
    static final byte SNOW = 1;
    static final byte DUST = 2;

    /** Ticks a new rain drop, snowflake or grain of dust takes to fade in. */
    static final float RAIN_FADE_IN = 3.0F;
    static final float SNOW_FADE_IN = 15.0F;
    static final float DUST_FADE = 20.0F;
    /** Ticks a covered drop of each kind takes to fade away. */
    static final float RAIN_COVER_TICKS = 8.0F;
    static final float SNOW_COVER_TICKS = 40.0F;
    static final float DUST_COVER_TICKS = 30.0F;

    /** How many drops the field holds, and how many of them are dust. */
    static final class Drops {
        int count;
        int dustCount;
    }

    private final Drops drops = new Drops();
    private final PackedDrops packed = new PackedDrops();
    private int radius;

    /** The drops held. */
    Drops drops() {
        return this.drops;
    }

    /** How far around the player, in blocks, drops fall. */
    int radius() {
        return this.radius;
    }

    /** The drops held, of every kind. */
    int count() {
        return this.drops.count;
    }

    /** The drops packed around {@code (x, y, z)}; the same object every time. */
    PackedDrops packed(final double x, final double y, final double z) {
        synchronized (this.packed) {
            this.packed.solid = this.drops.count - this.drops.dustCount;
            this.packed.dust = this.drops.dustCount;
            this.packed.anchorX = x;
            this.packed.anchorY = y;
            this.packed.anchorZ = z;
            this.packed.version++;
        }
        return this.packed;
    }

    /**
     * How much of a drop shows, from 0 to 1: it fades in over its first ticks, a grain of dust fades out over its
     * last ones, and once covered a drop fades away.
     *
     * @param kind        the drop's kind.
     * @param age         the ticks since the drop appeared (record slot 8).
     * @param left        the ticks the drop has left to live (record slot 10).
     * @param covered     the ticks since the drop was covered, 0 while it is in the open (record slot 9).
     * @param partialTick the interpolation point.
     */
    static float fade(final byte kind, final float age, final float left, final float covered, final float partialTick) {
        final float fadeIn = kind == RAIN ? RAIN_FADE_IN : kind == SNOW ? SNOW_FADE_IN : DUST_FADE;
        final float coverTicks = kind == RAIN ? RAIN_COVER_TICKS : kind == SNOW ? SNOW_COVER_TICKS : DUST_COVER_TICKS;
        float fade = Mth.clamp((age + partialTick) / fadeIn, 0.0F, 1.0F);
        if (kind == DUST)
            fade *= Mth.clamp((left - partialTick) / DUST_FADE, 0.0F, 1.0F);
        if (covered > 0.0F)
            fade *= Mth.clamp(1.0F - (covered + partialTick) / coverTicks, 0.0F, 1.0F);
        return fade;
    }
}
