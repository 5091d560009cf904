package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

import net.minecraft.class_11944;
import net.minecraft.class_11977;
import net.minecraft.class_276;
import net.minecraft.class_310;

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
@Mixin(class_11977.class)
public class MixinParticleFeatureRenderer {
    /**
     * Before the render pass is created for a target whose color attachment is the particle (or main) target and
     * the prepared particles contain a translucent layer, captures the scene depth and draws point lights and streaks.
     */
    @WrapOperation(method = "method_74407", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/systems/CommandEncoder;createRenderPass(Ljava/util/function/Supplier;Lcom/mojang/blaze3d/textures/GpuTextureView;Ljava/util/OptionalInt;Lcom/mojang/blaze3d/textures/GpuTextureView;Ljava/util/OptionalDouble;)Lcom/mojang/blaze3d/systems/RenderPass;"))
    private RenderPass dsurround$beforeTranslucent(CommandEncoder encoder, Supplier<String> debugLabel,
            GpuTextureView colorAttachment, OptionalInt clearColor, GpuTextureView depthAttachment,
            OptionalDouble clearDepth, Operation<RenderPass> original,
            @Local class_11944.class_12041 particles) {
        final class_310 minecraft = class_310.method_1551();
        final class_276 particleTarget = minecraft.field_1769.method_29362();
        // With no particle target, this falls back to the main target, so the check below always
        // has a color texture to compare against.
        final class_276 target = particleTarget != null ? particleTarget : minecraft.method_1522();
        // This is an identity check on the texture view, so other passes created in method_74407
        // go straight through. Without a translucent group, nothing extra is drawn.
        if (colorAttachment == target.method_71639() && hasTranslucent(particles)) {
            // Capture the scene depth once before the point lights and streaks draw.
            SoftParticles.captureSceneDepth(target);
            // Point lights and streaks draw into the target before the original pass is created.
            PointLights.draw(target, particles.comp_4898());
            Streaks.draw(target, particles.comp_4898());
        }
        // The original call always runs with its arguments unchanged, whether or not the extra
        // layers drew.
        return original.call(encoder, debugLabel, colorAttachment, clearColor, depthAttachment, clearDepth);
    }

    /** Releases the per-frame state of the particle subsystems. */
    @Inject(method = "method_74830", at = @At("TAIL"))
    private void dsurround$afterFrame(CallbackInfo ci) {
        // All three subsystems are released whenever method_74830 ends, including frames where the
        // extra layers were not drawn.
        SoftParticles.endFrame();
        Streaks.endFrame();
        PointLights.endFrame();
    }

    /**
     * Returns true at the first group key whose comp_4894 is true. An empty map yields false.
     */
    private static boolean hasTranslucent(final class_11944.class_12041 particles) {
        for (final var group : particles.comp_4899().keySet())
            if (group.comp_4894())
                return true;
        return false;
    }
}
