package org.belnedex.dsurround.lib.random;

import net.minecraft.util.RandomSource;

/// The mod's random number source; usable wherever the game takes a [RandomSource].
public interface IRandomizer extends RandomSource {

    /// A float from `min` (inclusive) to `max` (exclusive).
    default float nextFloat(final float min, final float max) {
        return min + (max - min) * nextFloat();
    }
}
