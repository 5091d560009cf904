// Stand-in for the game's EntityBoundSoundInstance: a sound that plays where an entity is.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public class EntityBoundSoundInstance extends AbstractSoundInstance {

    /// The seed picks among a sound's variants in the game; the stand-in has none to pick.
    public EntityBoundSoundInstance(final SoundEvent sound, final SoundSource source, final float volume, final float pitch, final Entity entity,
            final long seed) {
        super(sound, source, volume, pitch);
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
    }
}
