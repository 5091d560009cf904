/*
 * An entity-bound sound instance that also carries a FixedFilter, exposing it through the
 * FixedFilter.Carrier interface so code handling the sound can read the filter alongside the usual
 * entity-bound sound data.
 */
package org.belnedex.dsurround.sound;

import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.runtime.audio.FixedFilter;

public final class FilteredEntitySoundInstance extends EntityBoundSoundInstance implements FixedFilter.Carrier {

    private final FixedFilter filter;

    public FilteredEntitySoundInstance(final SoundEvent soundEvent, final SoundSource source, final float volume, final float pitch, final Entity entity, final long seed, final FixedFilter filter) {
        super(soundEvent, source, volume, pitch, entity, seed);
        this.filter = filter;
    }

    /**
     * Returns the filter given at construction, unchanged; the constructor stores it without a
     * check, so callers must handle null.
     */
    @Nullable
    @Override
    public FixedFilter fixedFilter() {
        return this.filter;
    }
}
