/*
 * Turns a sound's game volume into the final gain it plays at. getAdjustedVolume multiplies the
 * instance volume by the vanilla slider for its source, each clamped to 0..1, and passes the
 * product to scaleGain. scaleGain multiplies in the sound library's per-sound scale, the
 * per-category volume and record ducking, then clamps the result to 0..1. The configuration
 * objects come from the container through a nested holder.
 */
package org.belnedex.dsurround.sound;

import com.google.common.base.Preconditions;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.libraries.ISoundLibrary;
import org.belnedex.dsurround.gui.sound.ConfigSoundInstance;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.di.ContainerManager;

public final class SoundVolumeEvaluator {

    private SoundVolumeEvaluator() {
    }

    /**
     * The container lookups run on first access to a field, not when the outer class loads, so
     * they wait until a gain is first computed.
     */
    private static final class Holder {
        static final ISoundLibrary SOUND_LIBRARY = ContainerManager.resolve(ISoundLibrary.class);
        static final Configuration.SoundOptions SOUND_OPTIONS = ContainerManager.resolve(Configuration.SoundOptions.class);
        static final Configuration.WeatherOptions WEATHER_OPTIONS = ContainerManager.resolve(Configuration.WeatherOptions.class);
    }

    /**
     * Computes the final gain for a sound EVENT. Pass null as soundSource to default to the sounds
     * source channel.
     */
    public static float getAdjustedVolume(final SoundInstance sound, @Nullable final SoundSource soundSource) {
        Preconditions.checkNotNull(sound);
        // An explicit source overrides the instance's own, which only changes which slider is
        // read.
        final SoundSource category = soundSource != null ? soundSource : sound.getSource();
        final float sliders = Mth.clamp(GameUtils.getGameSettings().getFinalSoundSourceVolume(category), 0, 1);
        // Example: an instance volume of 1.5 clamps to 1 and a slider of 0.5 gives a game gain of
        // 0.5; the original, possibly null, source is passed on and resolved again the same way.
        return scaleGain(sound, Mth.clamp(sound.getVolume(), 0, 1) * sliders, soundSource);
    }

    /**
     * Applies mod volume scaling on already multiplied game gain. Pass null as soundSource to
     * default to the sounds source channel.
     */
    public static float scaleGain(final SoundInstance sound, final float gameGain, @Nullable final SoundSource soundSource) {
        Preconditions.checkNotNull(sound);
        final SoundSource category = soundSource != null ? soundSource : sound.getSource();
        final float volumeScale = sound instanceof ConfigSoundInstance
                // ConfigSoundInstance is exempt from mod volume scaling
                ? 1F
                : Holder.SOUND_LIBRARY.getVolumeScale(category, sound.getIdentifier())
                  * VolumeCategories.scale(sound, Holder.SOUND_OPTIONS.categoryVolumes)
                  * RecordDucking.scale(sound, category, Holder.WEATHER_OPTIONS.storms.enableStormSounds, Holder.SOUND_OPTIONS.recordDucking);
        return gain(gameGain, volumeScale);
    }

    /* package */
    static float gain(final float gameGain, final float volumeScale) {
        // The final clamp also covers scale products above 1, for example 0.8 × 1.5 = 1.2, which
        // is capped to 1.0.
        return Mth.clamp(gameGain * volumeScale, 0F, 1F);
    }
}
