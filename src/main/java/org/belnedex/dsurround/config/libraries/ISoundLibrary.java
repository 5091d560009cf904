package org.belnedex.dsurround.config.libraries;

import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

import org.belnedex.dsurround.sound.ISoundFactory;

/// The sounds the resource packs declare, and the volume settings of each sound.
public interface ISoundLibrary extends ILibrary {

    /// A factory for the declared sound `id`; empty when no pack declares it.
    Optional<ISoundFactory> getSoundFactory(Identifier id);

    /// The event of the sound `id`: the declared one, or a plain event of that id when no pack declares it.
    default SoundEvent getSound(final Identifier id) {
        return getSoundFactory(id).map(ISoundFactory::soundEvent).orElseGet(() -> SoundEvent.createVariableRangeEvent(id));
    }

    /// The volume scale (0..1) of the sound `id` heard in the category.
    float getVolumeScale(SoundSource category, Identifier id);

    /// Whether the sound `id` may start now, by its action: a blocked sound never does, a culled one not as a repeat
    /// close after its last start. A start it allows counts as that sound's last.
    boolean mayStart(Identifier id);
}
