package org.belnedex.dsurround.effects.aurora;

import net.minecraft.util.Mth;

import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Mixers;
import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * A classic aurora: a few parallel bands of light hung across the sky, {@code distance} out
 * along {@code heading} (radians), {@code length} long, their foot {@code altitude} above the
 * observer and {@code height} tall. The same night always gives the same aurora.
 */
public record Aurora(int bands, float distance, float length, float altitude, float height, float heading,
                     AuroraPalette palette, float brightness) {

    private static final long SALT = 0x636C6173L;

    /** Builds the night's classic aurora from the night index alone. */
    public static Aurora create(final long night) {
        final IRandomizer random = Randomizer.create(Mixers.splitMix64(night ^ SALT));
        return new Aurora(1 + random.nextInt(3), random.nextFloat(150f, 400f), random.nextFloat(300f, 800f),
                random.nextFloat(100f, 150f), random.nextFloat(40f, 90f), random.nextFloat() * Mth.TWO_PI,
                AuroraPalette.ALL.get(random.nextInt(AuroraPalette.ALL.size())), random.nextFloat(0.6f, 1f));
    }
}
