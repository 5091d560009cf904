// Stand-in for the game's SimpleSoundInstance: a sound played once at a place.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {

    /// The random source picks among a sound's variants in the game; the stand-in has none to pick.
    public SimpleSoundInstance(final SoundEvent sound, final SoundSource source, final float volume, final float pitch, final RandomSource random,
            final double x, final double y, final double z) {
        super(sound, source, volume, pitch);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /// A song played as music: where the listener is.
    public static SimpleSoundInstance forMusic(final SoundEvent sound) {
        final var music = new SimpleSoundInstance(sound, SoundSource.MUSIC, 1.0F, 1.0F, RandomSource.create(), 0.0, 0.0, 0.0);
        music.relative = true;
        return music;
    }
}
