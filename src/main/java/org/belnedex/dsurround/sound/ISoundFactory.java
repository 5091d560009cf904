package org.belnedex.dsurround.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.runtime.audio.FixedFilter;

/// Makes sound instances of one sound event.
public interface ISoundFactory {

    SoundEvent soundEvent();

    /// The id of the sound event.
    Identifier getLocation();

    /// A sound played along with the entity's own, in its category, at the given volume and pitch, carrying the
    /// filter if one is given.
    SoundInstance createAsAdditional(Entity entity, float volume, float pitch, @Nullable FixedFilter filter);

    /// A sound at a spot of the world, in the ambient category, at the given volume.
    SoundInstance createAtLocation(double x, double y, double z, float volume);
}
