package org.belnedex.dsurround.runtime.weather;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.runtime.audio.FixedFilter;

/**
 * A rain sound that carries an optional {@link FixedFilter}.
 */
public final class RainSoundInstance extends SimpleSoundInstance implements FixedFilter.Carrier {

    /** The filter to apply to this sound, or null to play it unfiltered. */
    @Nullable
    private final FixedFilter filter;

    public RainSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random, double x, double y, double z, @Nullable FixedFilter filter) {

        // The super call must come first, before the filter field is set.
        super(sound, source, volume, pitch, random, x, y, z);

        // The field is final, so the filter is fixed for the sound's whole life.
        this.filter = filter;
    }

    /**
     * The filter to apply to this sound, or null.
     */
    @Nullable
    @Override
    public FixedFilter fixedFilter() {
        // Returns the filter passed at construction.
        return this.filter;
    }
}
