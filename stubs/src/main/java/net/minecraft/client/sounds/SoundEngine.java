// Stand-in for the game's SoundEngine: it works out each sound's volume and records what plays. It opens a real OpenAL
// device and context (OpenAL Soft's null output with ALSOFT_DRIVERS=null) and gives each sound a source with no audio.
// Sounds have no length here: songs (music and records) play until stopped, other sounds are over at the next tick.
package net.minecraft.client.sounds;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.audio.Channel;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;

public class SoundEngine {
    private final Options options;
    // The playing sounds with the volume last worked out for each.
    private final Map<SoundInstance, Float> playing = new LinkedHashMap<>();
    private final List<String> played = new ArrayList<>();
    private final Map<SoundInstance, Channel> channels = new HashMap<>();
    private long context;

    public SoundEngine(final Options options) {
        this.options = options;
    }

    /// Loads the OpenAL library the first time; the sounds of the resource packs have nothing to load here.
    public void reload() {
        if (this.context == 0)
            loadLibrary();
    }

    private void loadLibrary() {
        final long device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0) {
            System.out.println("[host] No OpenAL device (is ALSOFT_DRIVERS=null set?): sounds play without sources");
            return;
        }
        final var capabilities = ALC.createCapabilities(device);
        this.context = ALC10.alcCreateContext(device, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(this.context);
        AL.createCapabilities(capabilities);
    }

    public void play(final SoundInstance sound) {
        final float volume = calculateVolume(sound);
        this.playing.put(sound, volume);
        this.played.add(describe(sound, volume));
        if (this.context != 0 && !this.channels.containsKey(sound)) {
            final Channel channel = Channel.create();
            channel.setRelative(sound.isRelative());
            this.channels.put(sound, channel);
            channel.play();
        }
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
        for (final var iterator = this.playing.keySet().iterator(); iterator.hasNext(); ) {
            final var sound = iterator.next();
            if (sound.getSource() != SoundSource.MUSIC && sound.getSource() != SoundSource.RECORDS) {
                iterator.remove();
                final Channel channel = this.channels.remove(sound);
                if (channel != null)
                    channel.destroy();
            }
        }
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
