package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.QuadParticleFeatureRenderer;

import org.belnedex.dsurround.effects.RenderTimer;
import org.belnedex.dsurround.effects.particles.ParticleLayerTimers;
import org.belnedex.dsurround.effects.particles.PointLights;
import org.belnedex.dsurround.effects.particles.SoftParticles;
import org.belnedex.dsurround.effects.particles.Streaks;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Lets soft particles choose and bind the pipeline a particle layer is drawn through, draws the
/// layers that soft particles need last after all others, times the mod's own layers, and ends the particle effects'
/// frame.
@Mixin(QuadParticleFeatureRenderer.class)
public class MixinQuadParticleFeatureRenderer {

    /**
     * Every compiled-pipeline lookup in drawLayers passes through here.
     */
    @WrapOperation(
            method = "drawLayers",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;getCompiledPipeline(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;)Lcom/mojang/renderpearl/api/pipeline/CompiledRenderPipeline;")
    )
    private static CompiledRenderPipeline dsurround$choosePipeline(final RenderPipeline pipeline, final Operation<CompiledRenderPipeline> original, @Local(argsOnly = true) final RenderPass pass) {
        final RenderPipeline chosen = SoftParticles.choosePipeline(pipeline);
        // The chosen pipeline is bound on the pass before it is compiled.
        SoftParticles.bind(pass, chosen);
        // The original lookup gets the chosen pipeline, so what is compiled matches what was
        // bound.
        return original.call(chosen);
    }

    /// Moves the layers that soft particles draw last to the end, keeping the original order
    /// otherwise. Only the order the layers are drawn in changes, not the particles within them.
    @WrapOperation(
            method = "drawLayers",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;entrySet()Ljava/util/Set;")
    )
    private static <V> Set<Map.Entry<SingleQuadParticle.Layer, V>> dsurround$layerOrder(final Map<SingleQuadParticle.Layer, V> layers, final Operation<Set<Map.Entry<SingleQuadParticle.Layer, V>>> original) {
        // Two passes over the original order: first the layers not drawn last, then those drawn
        // last. For example, A, B (last), C becomes A, C, B.
        final Set<Map.Entry<SingleQuadParticle.Layer, V>> entries = original.call(layers);

        // A LinkedHashSet keeps insertion order, which sets the order the layers are drawn in.
        final LinkedHashSet<Map.Entry<SingleQuadParticle.Layer, V>> ordered = new LinkedHashSet<>();
        for (final var entry : entries) {
            if (!SoftParticles.drawsLast(entry.getKey())) {
                ordered.add(entry);
            }
        }

        // No layer is drawn last, so the original set is returned as it is
        if (ordered.size() == entries.size()) {
            return entries;
        }

        for (final var entry : entries) {
            if (SoftParticles.drawsLast(entry.getKey())) {
                ordered.add(entry);
            }
        }
        return ordered;
    }

    /// Times the draw of each of the mod's own layers.
    @WrapOperation(
            method = "drawLayers",
            at = @At(value = "INVOKE", target = "Lcom/mojang/renderpearl/api/commands/RenderPass;drawIndexed(IIIII)V")
    )
    private static void dsurround$layerDrawn(final RenderPass pass, final int indexCount, final int instanceCount, final int firstIndex,
                                             final int baseVertex, final int firstInstance, final Operation<Void> original,
                                             @Local final Map.Entry<SingleQuadParticle.Layer, Integer> layer) {
        final RenderTimer timer = ParticleLayerTimers.of(layer.getKey());
        if (timer == null)
            original.call(pass, indexCount, instanceCount, firstIndex, baseVertex, firstInstance);
        else
            timer.time(() -> original.call(pass, indexCount, instanceCount, firstIndex, baseVertex, firstInstance));
    }

    @Inject(
            method = "finishExecute(Lnet/minecraft/client/renderer/feature/FeatureFrameContext;)V",
            at = @At(value = "TAIL")
    )
    private void dsurround$afterFrame(final FeatureFrameContext context, final CallbackInfo ci) {
        // The particles of this frame are done
        Streaks.endFrame();
        PointLights.endFrame();
    }
}
