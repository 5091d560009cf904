package org.belnedex.dsurround.effects.precipitation;

/**
 * The drops of a field packed for drawing: {@link #RECORD} floats a drop, rain and snow first and the dust after
 * them, positions relative to an anchor near the camera.
 * <p>
 * A record holds: 0-2 the position, 3-5 the motion a tick, 6 the kind, 7 the light, 8-10 what
 * {@link PrecipitationField#fade} reads, 11 the thinning value, 12 the size, 13 the variant, 14-15 the turn of a
 * flake or a grain (cosine, sine) or 14-16 the fall direction of rain, 16 the colour of a grain of dust.
 * A reader holds the monitor of this object while it reads the counts, the anchor and the records.
 */
public final class PackedDrops {

    /** The floats of one drop's record. */
    static final int RECORD = 20;

    /** The records. */
    float[] data = new float[0];
    /** The point the positions are relative to. */
    double anchorX;
    double anchorY;
    double anchorZ;
    /** The rain and snow records, which come first. */
    int solid;
    /** The dust records, which follow the rain and snow. */
    int dust;
    /** Grows with every packing, so a reader can tell whether it has the records already. */
    long version;

    /**
     * The look of the {@code count} looks a variant from 0 to 1 picks; a variant of 1 or outside the range picks the
     * nearest end.
     */
    static int variant(final float variant, final int count) {
        return Math.clamp((long) (variant * count), 0, count - 1);
    }

    /** Packed light coordinates as a float; they stay below 2^24, so the float holds them exactly. */
    static float whole(final int light) {
        return (float) light;
    }
}
