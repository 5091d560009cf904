/*
 * Wraps each single-quad particle's extract call while the group's render state is built, timing
 * it for a profile recording only while one runs.
 */
package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.QuadParticleGroup;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;

import org.belnedex.dsurround.profiling.ParticleSamples;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// Times the writing of each particle's quads into a frame for a profile recording.
@Mixin(QuadParticleGroup.class)
public class MixinQuadParticleGroup {

    /**
     * WrapOperation hands over the particle and the call's three arguments, and each is passed to
     * the original unchanged so the quads are still written.
     */
    @WrapOperation(method = "extractRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/particle/SingleQuadParticle;extract(Lnet/minecraft/client/renderer/state/level/QuadParticleRenderState;Lnet/minecraft/client/Camera;F)V"))
    private void dsurround$timeExtract(final SingleQuadParticle particle, final QuadParticleRenderState state, final Camera camera,
                                       final float partialTick, final Operation<Void> original) {
        // The same check as the tick timing: without a recording, the clock is never read.
        if (!ParticleSamples.isRecording()) {
            original.call(particle, state, camera, partialTick);
            return;
        }
        // The time measured includes writing into the shared QuadParticleRenderState.
        final long start = System.nanoTime();
        original.call(particle, state, camera, partialTick);
        // The elapsed nanoseconds are handed over together with the particle they belong to, so
        // each sample stays tied to its particle.
        ParticleSamples.extracted(particle, System.nanoTime() - start);
    }
}
