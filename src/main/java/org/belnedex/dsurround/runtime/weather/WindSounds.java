package org.belnedex.dsurround.runtime.weather;

import net.minecraft.util.Mth;

/**
 * The loudness of the wind's sound loop.
 */
public final class WindSounds {

    /** The share of the loop still heard under full shelter. */
    static final float SHELTERED_SHARE = 0.25F;

    private WindSounds() {
    }

    /** The loop's gain for a wind speed and the listener's exposure: full at a full storm's wind in the open. */
    public static float loopScale(final float speed, final float exposure) {
        final float strength = Mth.clamp(Wind.percentOfFullStorm(speed) / 100F, 0F, 1F);
        return strength * Mth.lerp(Mth.clamp(exposure, 0F, 1F), SHELTERED_SHARE, 1F);
    }
}
