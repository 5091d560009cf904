package org.belnedex.dsurround.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;
import org.belnedex.dsurround.runtime.audio.FixedFilter;

/// The factory of a sound event the sound library knows.
public record SoundFactory(SoundEvent soundEvent) implements ISoundFactory {

    private static final IRandomizer RANDOM = Randomizer.current();

    @Override
    public Identifier getLocation() {
        return this.soundEvent.location();
    }

    @Override
    public SoundInstance createAsAdditional(final Entity entity, final float volume, final float pitch, @Nullable final FixedFilter filter) {
        return new FilteredEntitySoundInstance(this.soundEvent, entity.getSoundSource(), volume, pitch, entity, RANDOM.nextLong(), filter);
    }
}
