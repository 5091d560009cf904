// Stand-in for the game's SoundInstance: a sound to play, with its category, volume, pitch and place.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {

    /// The id of the sound event.
    Identifier getIdentifier();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    /// Whether it plays where the listener is (music) rather than at its place in the world.
    boolean isRelative();
}
