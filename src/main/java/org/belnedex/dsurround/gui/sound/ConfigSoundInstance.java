package org.belnedex.dsurround.gui.sound;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/// A sound the configuration screen plays for the player to hear; the mod's volume scaling leaves it as it is.
public final class ConfigSoundInstance extends SimpleSoundInstance {

    public ConfigSoundInstance(final SoundEvent sound) {
        super(sound, SoundSource.MASTER, 1.0F, 1.0F, RandomSource.create(), 0.0, 0.0, 0.0);
        this.relative = true;
    }
}
