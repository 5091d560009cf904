// Stand-in for the game's SoundManager: the client's way to its sound engine.
package net.minecraft.client.sounds;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final SoundEngine soundEngine;

    public SoundManager(final Options options) {
        this.soundEngine = new SoundEngine(options);
    }

    /// Reloads the sound engine with the resource packs.
    public void reload() {
        this.soundEngine.reload();
    }

    public void play(final SoundInstance sound) {
        this.soundEngine.play(sound);
    }

    public boolean isActive(final SoundInstance sound) {
        return this.soundEngine.isActive(sound);
    }

    /// Applies a changed volume of the category to the sounds playing in it.
    public void refreshCategoryVolume(final SoundSource source) {
        this.soundEngine.updateCategoryVolume(source);
    }

    public void tick() {
        this.soundEngine.tick();
    }

    public SoundEngine getSoundEngine() {
        return this.soundEngine;
    }
}
