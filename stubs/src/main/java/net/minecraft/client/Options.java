// Stand-in for the game's Options: the sound volume sliders, each 0..1 and at full unless set, the cloud settings, at
// full clouds out to 12 chunks, the particle setting, all particles unless set, the render distance, 8 chunks, and the
// display: the fancy preset, improved transparency off, a 120 frame limit, vsync on, the frame rate held down only
// while the window is minimized, or after a while without input.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundSource;

public class Options {
    private final Map<SoundSource, Float> soundVolumes = new EnumMap<>(SoundSource.class);
    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>(CloudStatus.FANCY);
    /// How far the clouds reach, in chunks.
    private final OptionInstance<Integer> cloudRange = new OptionInstance<>(12);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    /// How far the terrain is drawn, in chunks.
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(8);
    private final OptionInstance<GraphicsPreset> graphicsPreset = new OptionInstance<>(GraphicsPreset.FANCY);
    private final OptionInstance<Boolean> improvedTransparency = new OptionInstance<>(false);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(true);
    private final OptionInstance<InactivityFpsLimit> inactivityFpsLimit = new OptionInstance<>(InactivityFpsLimit.AFK);

    public OptionInstance<GraphicsPreset> graphicsPreset() {
        return this.graphicsPreset;
    }

    public OptionInstance<Boolean> improvedTransparency() {
        return this.improvedTransparency;
    }

    public OptionInstance<Integer> framerateLimit() {
        return this.framerateLimit;
    }

    public OptionInstance<Boolean> enableVsync() {
        return this.enableVsync;
    }

    public OptionInstance<InactivityFpsLimit> inactivityFpsLimit() {
        return this.inactivityFpsLimit;
    }

    /// The stand-in game is seen from the player's eyes.
    public CameraType getCameraType() {
        return CameraType.FIRST_PERSON;
    }

    public int getEffectiveRenderDistance() {
        return this.renderDistance.get();
    }

    public OptionInstance<ParticleStatus> particles() {
        return this.particles;
    }

    /// The slider of one category.
    public float getSoundSourceVolume(final SoundSource source) {
        return this.soundVolumes.getOrDefault(source, 1.0F);
    }

    /// The slider of one category times the master slider.
    public float getFinalSoundSourceVolume(final SoundSource source) {
        final float master = getSoundSourceVolume(SoundSource.MASTER);
        return source == SoundSource.MASTER ? master : master * getSoundSourceVolume(source);
    }

    public OptionInstance<CloudStatus> cloudStatus() {
        return this.cloudStatus;
    }

    public OptionInstance<Integer> cloudRange() {
        return this.cloudRange;
    }
}
