package org.belnedex.dsurround.effects.precipitation;

import net.minecraft.util.Mth;

/**
 * The colour the rain is drawn in, each part from 0 to 1.
 *
 * @param red   the red part.
 * @param green the green part.
 * @param blue  the blue part.
 */
public record RainColor(float red, float green, float blue) {

    /** The colour of rain with the whole tint: the blue of water under a grey sky. */
    static final RainColor TINTED = new RainColor(0.55F, 0.65F, 0.85F);

    /** Plain white rain at no tint, turning to {@link #TINTED} as the tint rises to 100 percent. */
    public static RainColor ofTint(final int tintPercent) {
        final float tint = Mth.clamp(tintPercent / 100F, 0F, 1F);
        return new RainColor(Mth.lerp(tint, 1F, TINTED.red), Mth.lerp(tint, 1F, TINTED.green), Mth.lerp(tint, 1F, TINTED.blue));
    }
}
