// Stand-in for the game's LevelEventHandler: here only the jukebox songs it starts and keeps by jukebox position.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class LevelEventHandler {
    private final Map<BlockPos, SoundInstance> playingJukeboxSongs = new HashMap<>();

    /// Starts a song at the jukebox, in place of the one it played.
    public void playJukeboxSong(final SoundEvent song, final BlockPos pos) {
        final SoundInstance sound = new SimpleSoundInstance(song, SoundSource.RECORDS, 1.0F, 1.0F, RandomSource.create(), pos.getX() + 0.5,
                pos.getY() + 0.5, pos.getZ() + 0.5);
        this.playingJukeboxSongs.put(pos, sound);
        Minecraft.getInstance().getSoundManager().play(sound);
    }
}
