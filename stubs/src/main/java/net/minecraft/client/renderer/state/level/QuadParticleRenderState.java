// Stand-in for the game's QuadParticleRenderState: the particle quads of one frame, counted by layer in the order the
// layers first came.
package net.minecraft.client.renderer.state.level;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.minecraft.client.particle.SingleQuadParticle;

public class QuadParticleRenderState {

    /// A frame's quads ready to draw: their vertices, the transforms they are drawn along and the quads of each layer.
    public record PreparedBuffers(GpuBufferSlice vertices, GpuBufferSlice transforms, Map<SingleQuadParticle.Layer, Integer> layers) {
    }

    private final Map<SingleQuadParticle.Layer, Integer> quads = new LinkedHashMap<>();

    /// One quad of `size` and `alpha` in `layer`; a quad that is clear or has no size draws nothing.
    public void add(final SingleQuadParticle.Layer layer, final float size, final float alpha) {
        if (size > 0.0F && alpha > 0.0F)
            this.quads.merge(layer, 1, Integer::sum);
    }

    public Map<SingleQuadParticle.Layer, Integer> quadsByLayer() {
        return this.quads;
    }
}
