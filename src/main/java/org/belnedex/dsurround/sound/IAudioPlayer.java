package org.belnedex.dsurround.sound;

import net.minecraft.client.resources.sounds.SoundInstance;

/// Plays the mod's sounds.
public interface IAudioPlayer {

    void play(SoundInstance sound);
}
