/*
 * Wraps each frame's GameRenderer.render call so that its time can be recorded.
 */
package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.belnedex.dsurround.profiling.FrameTimes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// Times the game's frames for profile recordings.
@Mixin(Minecraft.class)
public class MixinMinecraftClient {

    /**
     * WrapOperation takes over the call inside renderFrame, so the original must still be called
     * or nothing would be drawn.
     */
    @WrapOperation(method = "renderFrame", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/GameRenderer;render()V"))
    private void dsurround$timeFrame(final GameRenderer renderer, final Operation<Void> original) {
        // The original call goes to FrameTimes.frame as a runnable, with the renderer passed
        // through unchanged.
        FrameTimes.frame(() -> original.call(renderer));
    }
}
