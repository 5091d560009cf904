package org.belnedex.dsurround.mixins.core;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import org.belnedex.dsurround.sound.SoundVolumeEvaluator;

/// A sound's volume, as the engine works it out when the sound starts and when its category's volume changes,
/// is the mod's: the game's sliders with the mod's per-sound and category scales and record ducking.
@Mixin(SoundEngine.class)
public abstract class MixinSoundEngine {

    @Inject(method = "calculateVolume(Lnet/minecraft/client/resources/sounds/SoundInstance;)F", at = @At("HEAD"), cancellable = true)
    private void dsurround$calculateVolume(final SoundInstance sound, final CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(SoundVolumeEvaluator.getAdjustedVolume(sound, null));
    }
}
