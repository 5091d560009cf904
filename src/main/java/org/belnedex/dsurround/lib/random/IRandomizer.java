package org.belnedex.dsurround.lib.random;

import net.minecraft.util.RandomSource;

/// The mod's random number source; usable wherever the game takes a [RandomSource].
public interface IRandomizer extends RandomSource {
}
