package org.belnedex.dsurround.sound;

import net.minecraft.client.resources.sounds.SoundInstance;

import org.belnedex.dsurround.lib.GameUtils;

/// Plays the mod's sounds through the game's sound manager.
public final class AudioPlayer implements IAudioPlayer {

    @Override
    public void play(final SoundInstance sound) {
        GameUtils.getMC().getSoundManager().play(sound);
    }
}
