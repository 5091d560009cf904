package org.belnedex.dsurround.processing.accents;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.sound.FootstepSounds;
import org.belnedex.dsurround.sound.IAudioPlayer;

/// Plays the accents of a step along with the step sound, as footsteps; none while the footsteps slider is at 0.
public final class FootstepAccentPlayer {

    private final Configuration config;
    private final FootstepAccents accents;
    private final IAudioPlayer audioPlayer;
    private final StepAccents step = new StepAccents();

    public FootstepAccentPlayer(final Configuration config, final FootstepAccents accents, final IAudioPlayer audioPlayer) {
        this.config = config;
        this.accents = accents;
        this.audioPlayer = audioPlayer;
    }

    /// The entity has stepped on the block at `pos`.
    public void play(final LivingEntity entity, final BlockPos pos, final BlockState state) {
        if (!FootstepSounds.audible(this.config.soundOptions.categoryVolumes))
            return;
        this.step.clear();
        this.accents.collect(entity, pos, state, this.step);
        this.step.forEach((factory, volume, pitch, filter) -> {
            final SoundInstance sound = factory.createAsAdditional(entity, volume, pitch, filter);
            FootstepSounds.markStep(sound);
            this.audioPlayer.play(sound);
        });
    }
}
