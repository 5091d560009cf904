// Stand-in for the game's Options: here only the sound volume sliders, each 0..1 and at full unless set, and the
// particle setting, at all particles.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundSource;

public class Options {
    private final Map<SoundSource, Float> soundVolumes = new EnumMap<>(SoundSource.class);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);

    public OptionInstance<ParticleStatus> particles() {
        return this.particles;
    }

    /// The slider of one category.
    public float getSoundSourceVolume(final SoundSource source) {
        return this.soundVolumes.getOrDefault(source, 1.0F);
    }

    /// The slider of one category times the master slider.
    public float getFinalSoundSourceVolume(final SoundSource source) {
        final float master = getSoundSourceVolume(SoundSource.MASTER);
        return source == SoundSource.MASTER ? master : master * getSoundSourceVolume(source);
    }
}
