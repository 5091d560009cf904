// Stand-in for the game's Channel: one real OpenAL source on the sound engine's context, with no audio data.
package com.mojang.blaze3d.audio;

import org.lwjgl.openal.AL10;

public class Channel {
    private final int source;

    private Channel(final int source) {
        this.source = source;
    }

    public static Channel create() {
        return new Channel(AL10.alGenSources());
    }

    /// Whether the source's position is taken from the listener's (music) rather than the world's.
    public void setRelative(final boolean relative) {
        AL10.alSourcei(this.source, AL10.AL_SOURCE_RELATIVE, relative ? AL10.AL_TRUE : AL10.AL_FALSE);
    }

    public void play() {
        AL10.alSourcePlay(this.source);
    }

    public void destroy() {
        AL10.alSourceStop(this.source);
        AL10.alDeleteSources(this.source);
    }
}
