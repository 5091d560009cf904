package org.belnedex.dsurround.effects.frost;

import net.minecraft.util.Mth;

/**
 * How much frost a window gathers: the cold of the air in front of it, the time of day, a clear sky and the sky it
 * faces.
 */
public final class FrostConditions {

    /** Temperature at and above which nothing frosts: where snow gives way to rain. */
    static final float FREEZING = 0.15F;
    /** Temperature at and below which the cold is full. */
    static final float FROZEN = 0.0F;
    /** Weight of the time of day while the sun is up: frost lingers through the day, thinner. */
    static final float DAYTIME = 0.3F;
    /** Weight under a fully overcast or rainy sky, which keeps the night warmer. */
    static final float OVERCAST = 0.6F;
    /** Weight of a face with no sky light in front of it. */
    static final float SHELTERED = 0.5F;

    private FrostConditions() {
    }

    /** 0 at {@link #FREEZING} and warmer, rising to 1 at {@link #FROZEN} and colder. */
    public static float coldness(final float temperature) {
        return Mth.clamp((FREEZING - temperature) / (FREEZING - FROZEN), 0.0F, 1.0F);
    }

    /**
     * The frost a face is heading for, 0..1: its coldness, weighted by the night, the clear sky and the face's share
     * of sky light.
     *
     * @param timeOfDay The sun's angle as a fraction of a day: 0 at noon, 0.5 at midnight.
     * @param clearSky  1 under a clear sky, 0 under full rain.
     */
    public static float target(final FrostFace face, final float timeOfDay, final float clearSky) {
        return coldness(face.temperature) * night(timeOfDay)
                * Mth.lerp(Mth.clamp(clearSky, 0.0F, 1.0F), OVERCAST, 1.0F)
                * Mth.lerp(face.skyShare, SHELTERED, 1.0F);
    }

    /** 1 once the sun is well below the horizon, {@link #DAYTIME} once it is well above, eased between. */
    static float night(final float timeOfDay) {
        // The sun's height: 1 at noon, 0 on the horizon, -1 at midnight.
        final float sun = Mth.cos(timeOfDay * Mth.TWO_PI);
        final float t = Mth.clamp((0.2F - sun) / 0.4F, 0.0F, 1.0F);
        return Mth.lerp(t * t * (3.0F - 2.0F * t), DAYTIME, 1.0F);
    }
}
