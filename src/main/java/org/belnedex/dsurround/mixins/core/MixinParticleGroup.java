/*
 * Wraps each particle's tick inside tickParticles so its duration can be sampled for a profile
 * recording.
 */
package org.belnedex.dsurround.mixins.core;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleGroup;

import org.belnedex.dsurround.profiling.ParticleSamples;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/// Times each particle's tick for a profile recording.
@Mixin(ParticleGroup.class)
public class MixinParticleGroup {

    @WrapOperation(method = "tickParticles", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/particle/Particle;tick()V"))
    private void dsurround$timeTick(final Particle particle, final Operation<Void> original) {
        // The clock is only read while a recording listens.
        if (!ParticleSamples.isRecording()) {
            // Without a recording, the tick runs as normal.
            original.call(particle);
            // Returns early, so no timing or sample is taken.
            return;
        }
        // nanoTime taken around the call gives elapsed nanoseconds; for example, start 1000 and
        // end 4500 record 3500.
        final long start = System.nanoTime();
        original.call(particle);
        // Recorded after the tick, so a tick that throws records nothing.
        ParticleSamples.ticked(particle, System.nanoTime() - start);
    }
}
