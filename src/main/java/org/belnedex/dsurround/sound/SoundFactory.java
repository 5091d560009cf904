/*
 * Wraps one sound event as a record and builds playable instances of it. One kind of instance is
 * tied to an entity and can carry a filter. The other is fixed at world coordinates in the ambient
 * category. Each new instance takes a fresh seed from one shared randomizer.
 */
package org.belnedex.dsurround.sound;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;
import org.belnedex.dsurround.runtime.audio.FixedFilter;

/// The factory of a sound event the sound library knows.
public record SoundFactory(SoundEvent soundEvent) implements ISoundFactory {

    /**
     * Shared by every factory. Each created instance takes its own long seed from it.
     */
    private static final IRandomizer RANDOM = Randomizer.current();

    @Override
    public Identifier getLocation() {
        return this.soundEvent.location();
    }

    @Override
    public SoundInstance createAsAdditional(final Entity entity, final float volume, final float pitch, @Nullable final FixedFilter filter) {
        // The sound takes the entity's own category, so the volume slider that governs the
        // entity's sounds governs this one too.
        return new FilteredEntitySoundInstance(this.soundEvent, entity.getSoundSource(), volume, pitch, entity, RANDOM.nextLong(), filter);
    }

    @Override
    public SoundInstance createAtLocation(final double x, final double y, final double z, final float volume) {
        // Pitch is fixed at 1. The seed is wrapped in a RandomSource because that is what
        // SimpleSoundInstance takes.
        return new SimpleSoundInstance(this.soundEvent, SoundSource.AMBIENT, volume, 1.0F, RandomSource.create(RANDOM.nextLong()), x, y, z);
    }
}
