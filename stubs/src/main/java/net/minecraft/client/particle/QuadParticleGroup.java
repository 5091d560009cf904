// Stand-in for the game's group of quad particles: also hands the quads of its particles to a frame.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;

public class QuadParticleGroup extends ParticleGroup<SingleQuadParticle> {

    public void extractRenderState(final QuadParticleRenderState state, final Camera camera, final float partialTick) {
        for (final SingleQuadParticle particle : this.particles)
            particle.extract(state, camera, partialTick);
    }
}
