package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderPass;

import net.minecraft.class_11944;

import org.belnedex.dsurround.effects.particles.SoftParticles;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes quad particle drawing through {@link SoftParticles}: the pipeline vanilla selects may be replaced, and when
 * the chosen pipeline has a depth pass, each indexed draw is first run with that depth pipeline and then with the
 * chosen one.
 *
 * @see SoftParticles#choosePipeline
 */
@Mixin(class_11944.class)
public class MixinQuadParticleRenderState {

    /**
     * Every setPipeline call in method_74324 passes through here. The pass receives only the
     * chosen pipeline, so a replaced vanilla pick never reaches it.
     */
    @WrapOperation(method = "method_74324", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/systems/RenderPass;setPipeline(Lcom/mojang/blaze3d/pipeline/RenderPipeline;)V"))
    private void dsurround$setPipeline(final RenderPass pass, final RenderPipeline pipeline, final Operation<Void> original) {
        final var chosen = SoftParticles.choosePipeline(pipeline);
        original.call(pass, chosen);
        // Binding follows the pipeline switch, the same order dsurround$drawLayer uses.
        SoftParticles.bind(pass, chosen);
        // Remember the chosen pipeline so drawIndexed can switch to the depth pass and back.
        SoftParticles.setCurrentPipeline(chosen);
    }

    /**
     * Runs before every indexed draw: if the current pipeline has a depth pass, the range is drawn with it first and
     * the current pipeline is restored; otherwise the draw passes through unchanged.
     */
    @WrapOperation(method = "method_74324", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/systems/RenderPass;drawIndexed(IIII)V"))
    private void dsurround$drawLayer(final RenderPass pass, final int baseVertex, final int firstIndex,
                                     final int indexCount, final int instanceCount,
                                     final Operation<Void> original) {
        final var color = SoftParticles.currentPipeline();
        // If no pipeline has been recorded, there is no depth pass, and depthPassFor is never
        // asked about null.
        final var depth = color == null ? null : SoftParticles.depthPassFor(color);
        if (depth != null) {
            // The same range draws first with the depth pipeline. Switching back and rebinding
            // before the final draw keeps that draw on the color pipeline rather than the depth
            // one.
            pass.setPipeline(depth);
            SoftParticles.bind(pass, depth);
            original.call(pass, baseVertex, firstIndex, indexCount, instanceCount);
            pass.setPipeline(color);
            SoftParticles.bind(pass, color);
        }
        // This always draws once with the current pipeline, so with a depth pass each range is
        // drawn twice.
        original.call(pass, baseVertex, firstIndex, indexCount, instanceCount);
    }
}
