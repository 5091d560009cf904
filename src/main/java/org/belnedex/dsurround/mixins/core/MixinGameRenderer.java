/*
 * Adds three hooks to the renderer, each with require = 0 so a missing target is skipped instead
 * of failing the load. The constructor hook seeds the shadowed uniform once, the renderLevel head
 * hook starts the precipitation frame for the current camera, and the argument hook watches the
 * projection matrix without changing it.
 */
package org.belnedex.dsurround.mixins.core;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.GlobalSettingsUniform;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.belnedex.dsurround.effects.LevelProjection;
import org.belnedex.dsurround.mixinutils.MixinHelpers;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Hooks the start of level rendering to begin the precipitation frame, and captures the level's
/// projection matrix as it is handed to the projection buffer.
@Mixin(value = GameRenderer.class)
public class MixinGameRenderer {

    /**
     * The renderer's own uniform, reached through the shadow; it is used only once the constructor
     * has finished.
     */
    @Shadow
    @Final
    private GlobalSettingsUniform globalSettingsUniform;

    @Inject(
            method = "<init>",
            at = @At(value = "TAIL"),
            require = 0
    )
    private void dsurround$globalsAtStart(final CallbackInfo ci) {
        // Give the global settings uniform initial values as soon as the renderer exists.
        this.globalSettingsUniform.update(1, 1, 0D, 0L, 1F, 0, Vec3.ZERO, false);
    }

    @Inject(
            method = "renderLevel()V",
            at = @At(value = "HEAD"),
            require = 0
    )
    private void dsurround$beginLevel(final CallbackInfo ci) {
        // The cast through Object is needed because this class is only merged into GameRenderer at
        // runtime.
        final Camera camera = ((GameRenderer) (Object) this).mainCamera();
        MixinHelpers.PRECIPITATION_AHEAD_GUARD
                .run(() -> MixinHelpers.precipitation().beginFrame(camera, Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false)));
    }

    /**
     * Intercepts the matrix handed to ProjectionMatrixBuffer.getBuffer inside renderLevel;
     * whatever is returned replaces that argument.
     */
    @ModifyArg(
            method = "renderLevel()V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/ProjectionMatrixBuffer;getBuffer(Lorg/joml/Matrix4f;)Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice;"),
            require = 0
    )
    private Matrix4f dsurround$levelProjection(final Matrix4f projection) {
        LevelProjection.capture(projection);
        // The same matrix is passed on, so the buffer receives what it would have received anyway.
        return projection;
    }
}
