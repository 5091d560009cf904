package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.audio.Channel;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import org.belnedex.dsurround.config.libraries.ISoundLibrary;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.runtime.audio.EnhancedSoundProcessor;
import org.belnedex.dsurround.sound.SoundVolumeEvaluator;

/// A sound's volume, as the engine works it out when the sound starts and when its category's volume changes,
/// is the mod's: the game's sliders with the mod's per-sound and category scales and record ducking. The enhanced sound
/// processing follows the engine's OpenAL context and the sources its sounds play on.
@Mixin(SoundEngine.class)
public abstract class MixinSoundEngine {

    /// A sound starts only as its action allows: a blocked sound never, a culled one not as a close repeat.
    @Inject(method = "play", at = @At("HEAD"), cancellable = true)
    private void dsurround$play(final SoundInstance sound, final CallbackInfo ci) {
        if (!ContainerManager.resolve(ISoundLibrary.class).mayStart(sound.getIdentifier()))
            ci.cancel();
    }

    @Inject(method = "calculateVolume(Lnet/minecraft/client/resources/sounds/SoundInstance;)F", at = @At("HEAD"), cancellable = true)
    private void dsurround$calculateVolume(final SoundInstance sound, final CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(SoundVolumeEvaluator.getAdjustedVolume(sound, null));
    }

    /// The engine's OpenAL context is ready: the enhanced sound processing builds its effects on it.
    @Inject(method = "loadLibrary", at = @At("TAIL"))
    private void dsurround$libraryLoaded(final CallbackInfo ci) {
        EnhancedSoundProcessor.initialize();
    }

    /// A sound starts on its source: the source gets its effects before it plays.
    @Inject(method = "play", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/audio/Channel;play()V"))
    private void dsurround$sourcePlays(final SoundInstance sound, final CallbackInfo ci, @Local final Channel channel) {
        EnhancedSoundProcessor.onPlay(sound, ((MixinChannelAccessor) channel).dsurround$getSource());
    }

    /// A sound's source is released: its effects come off first.
    @Inject(method = "tick", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/audio/Channel;destroy()V"))
    private void dsurround$sourceReleased(final CallbackInfo ci, @Local final Channel channel) {
        EnhancedSoundProcessor.onRelease(((MixinChannelAccessor) channel).dsurround$getSource());
    }
}
