// Stand-in for the game's SoundEngine: no audio device; it works out each sound's volume and records what plays.
// Sounds have no length here: songs (music and records) play until stopped, other sounds are over at the next tick.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

public class SoundEngine {
    private final Options options;
    // The playing sounds with the volume last worked out for each.
    private final Map<SoundInstance, Float> playing = new LinkedHashMap<>();
    private final List<String> played = new ArrayList<>();

    public SoundEngine(final Options options) {
        this.options = options;
    }

    public void play(final SoundInstance sound) {
        final float volume = calculateVolume(sound);
        this.playing.put(sound, volume);
        this.played.add(describe(sound, volume));
    }

    public boolean isActive(final SoundInstance sound) {
        return this.playing.containsKey(sound);
    }

    /// Works the volume of every playing sound of the category out again.
    public void updateCategoryVolume(final SoundSource source) {
        for (final var entry : this.playing.entrySet())
            if (entry.getKey().getSource() == source)
                entry.setValue(calculateVolume(entry.getKey()));
    }

    public void tick() {
        this.playing.keySet().removeIf(sound -> sound.getSource() != SoundSource.MUSIC && sound.getSource() != SoundSource.RECORDS);
    }

    /// The sounds played since the last call, a line each: id, category, volume and pitch.
    public List<String> takePlayed() {
        final var lines = List.copyOf(this.played);
        this.played.clear();
        return lines;
    }

    /// The sounds playing now, a line each as takePlayed gives them, with their volume as last worked out.
    public List<String> describePlaying() {
        return this.playing.entrySet().stream().map(entry -> describe(entry.getKey(), entry.getValue())).toList();
    }

    /// The gain a sound plays at: its own volume times the sliders of its category and the master, within 0..1.
    private float calculateVolume(final SoundInstance sound) {
        return Mth.clamp(sound.getVolume() * this.options.getFinalSoundSourceVolume(sound.getSource()), 0.0F, 1.0F);
    }

    private static String describe(final SoundInstance sound, final float volume) {
        return String.format(Locale.ROOT, "%s %s %.3f %.3f", sound.getIdentifier(), sound.getSource().name().toLowerCase(Locale.ROOT), volume, sound.getPitch());
    }
}
