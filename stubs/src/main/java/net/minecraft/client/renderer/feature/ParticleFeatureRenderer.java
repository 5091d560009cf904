// Stand-in for the game's ParticleFeatureRenderer: draws a frame's particles in one pass into the main target, with its
// depth, and ends the quad particles' frame.
package net.minecraft.client.renderer.feature;

import java.util.Optional;
import java.util.OptionalDouble;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;

public class ParticleFeatureRenderer {
    private final QuadParticleFeatureRenderer quadParticles = new QuadParticleFeatureRenderer();

    public void render(final QuadParticleRenderState state) {
        final QuadParticleRenderState.PreparedBuffers particles = this.quadParticles.prepare(state);
        if (particles == null)
            return;
        final var target = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        try (final var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Particles", target.getColorTextureView(),
                Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
            QuadParticleFeatureRenderer.drawLayers(pass, particles);
        }
    }

    public void finishExecute(final FeatureFrameContext context) {
        this.quadParticles.finishExecute(context);
    }
}
