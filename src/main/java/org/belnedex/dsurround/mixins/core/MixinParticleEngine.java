/*
 * At the head of particle creation, a request for the firefly type builds the mod's
 * FireflyParticle instead, adds it and returns it, so vanilla's creation is skipped. At the
 * return, a created particle that implements WindBlown is marked wind-blown. The tick and extract
 * hooks only count ticks and frames for profile samples.
 */
package org.belnedex.dsurround.mixins.core;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.particles.ParticleTypes;

import org.belnedex.dsurround.effects.particles.FireflyParticle;
import org.belnedex.dsurround.mixinutils.WindBlown;
import org.belnedex.dsurround.profiling.ParticleSamples;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Makes flashing fireflies in place of the game's at firefly bushes, and marks the game's particles as carried by
/// the wind as they are made; the mod's own particles feel the wind themselves. Counts the particle ticks and frames
/// for profile recordings.
@Mixin(ParticleEngine.class)
public abstract class MixinParticleEngine {

    /**
     * Shadow of the engine's own add, so the firefly joins the engine's particles here.
     */
    @Shadow
    public abstract void add(Particle particle);

    /**
     * Cancellable: setting the return value ends createParticle before vanilla builds its own
     * firefly.
     */
    @Inject(method = "createParticle", at = @At("HEAD"), cancellable = true)
    private void dsurround$firefly(final ParticleOptions options, final double x, final double y, final double z, final double xd,
                                   final double yd, final double zd, final CallbackInfoReturnable<Particle> cir) {
        // Only the firefly type is replaced; every other type goes on to vanilla.
        if (options.getType() == ParticleTypes.FIREFLY) {
            // Built in the client's current level at the requested position; the requested
            // velocities xd, yd and zd are not used.
            final Particle firefly = FireflyParticle.create(Minecraft.getInstance().level, x, y, z);
            // Added here because returning early skips the rest of createParticle.
            add(firefly);
            // Callers receive the firefly as the created particle.
            cir.setReturnValue(firefly);
        }
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void dsurround$countTick(final CallbackInfo ci) {
        // Counted at HEAD, before the engine's tick does its work.
        ParticleSamples.tick();
    }

    @Inject(method = "extract", at = @At("HEAD"))
    private void dsurround$countFrame(final QuadParticleRenderState state, final Camera camera, final float partialTick, final CallbackInfo ci) {
        // One count for each frame's particle extraction.
        ParticleSamples.frame();
    }

    /**
     * At RETURN the hook sees whatever particle the method produced.
     */
    @Inject(method = "createParticle", at = @At("RETURN"))
    private void dsurround$markWindBlown(final ParticleOptions options, final double x, final double y, final double z, final double xd,
                                         final double yd, final double zd, final CallbackInfoReturnable<Particle> cir) {
        // The instanceof test also rejects a null result, so no particle means nothing is marked.
        if (cir.getReturnValue() instanceof final WindBlown particle)
            particle.dsurround$setWindBlown(true);
    }
}
