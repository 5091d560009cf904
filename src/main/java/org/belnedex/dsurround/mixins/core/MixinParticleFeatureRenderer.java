package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.feature.ParticleFeatureRenderer;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;

import org.joml.Vector4fc;
import org.belnedex.dsurround.effects.particles.PointLights;
import org.belnedex.dsurround.effects.particles.SoftParticles;
import org.belnedex.dsurround.effects.particles.Streaks;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the particle feature renderer to draw the mod's particle-stage world layers and to release their per-frame
 * state.
 */
@Mixin(ParticleFeatureRenderer.class)
public class MixinParticleFeatureRenderer {
    /**
     * Before the render pass is created for a target whose color attachment is the main target and the prepared
     * particles contain a translucent layer, captures the scene depth and draws point lights and streaks.
     */
    @WrapOperation(method = "render", at = @At(value = "INVOKE",
            target = "Lcom/mojang/renderpearl/api/commands/CommandEncoder;createRenderPass(Ljava/util/function/Supplier;Lcom/mojang/renderpearl/api/textures/GpuTextureView;Ljava/util/Optional;Lcom/mojang/renderpearl/api/textures/GpuTextureView;Ljava/util/OptionalDouble;)Lcom/mojang/renderpearl/api/commands/RenderPass;"))
    private RenderPass dsurround$beforeTranslucent(CommandEncoder encoder, Supplier<String> debugLabel,
            GpuTextureView colorAttachment, Optional<Vector4fc> clearColor, GpuTextureView depthAttachment,
            OptionalDouble clearDepth, Operation<RenderPass> original,
            @Local QuadParticleRenderState.PreparedBuffers particles) {
        // The particles are drawn into the main target: there is no particle target of their own.
        final RenderTarget target = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        // This is an identity check on the texture view, so other passes created in render go
        // straight through. Without a translucent group, nothing extra is drawn.
        if (colorAttachment == target.getColorTextureView() && hasTranslucent(particles)) {
            // Capture the scene depth once before the point lights and streaks draw.
            SoftParticles.captureDepth(target);
            // Point lights and streaks draw into the target before the original pass is created.
            PointLights.draw(target, particles.transforms());
            Streaks.draw(target, particles.transforms());
        }
        // The original call always runs with its arguments unchanged, whether or not the extra
        // layers drew.
        return original.call(encoder, debugLabel, colorAttachment, clearColor, depthAttachment, clearDepth);
    }

    /** Releases the per-frame state of the particle subsystems. */
    @Inject(method = "finishExecute", at = @At("TAIL"))
    private void dsurround$afterFrame(CallbackInfo ci) {
        // Both subsystems are released whenever finishExecute ends, including frames where the
        // extra layers were not drawn.
        Streaks.endFrame();
        PointLights.endFrame();
    }

    /**
     * Returns true at the first layer that is translucent. An empty map yields false.
     */
    private static boolean hasTranslucent(final QuadParticleRenderState.PreparedBuffers particles) {
        for (final var layer : particles.layers().keySet())
            if (layer.translucent())
                return true;
        return false;
    }
}
