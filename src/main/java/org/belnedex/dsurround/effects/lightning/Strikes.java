package org.belnedex.dsurround.effects.lightning;

import net.minecraft.util.Mth;

/** What strikes share: how much of one is seen through the fog. */
public final class Strikes {

    private Strikes() {
    }

    /**
     * The share of a strike's light seen at a distance, with the fog ending at `fogEnd`: all of it up to the fog's end,
     * then less, to none at twice that; lightning is bright enough to show through the fog that far.
     */
    public static float visibility(final float distance, final float fogEnd) {
        return Mth.clamp(2.0f - distance / fogEnd, 0.0f, 1.0f);
    }
}
