// Stand-in for the game's QuadParticleFeatureRenderer: puts a frame's particle quads into one vertex buffer, layer
// after layer, draws each layer through its pipeline with its atlas and the lightmap, and frees the buffer as the frame
// ends.
package net.minecraft.client.renderer.feature;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.textures.FilterMode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;

import org.jetbrains.annotations.Nullable;

public class QuadParticleFeatureRenderer {
    private @Nullable GpuBuffer vertices;

    /// The frame's quads in a vertex buffer of their own, with the transforms they are drawn along; null for none.
    public QuadParticleRenderState.@Nullable PreparedBuffers prepare(final QuadParticleRenderState state) {
        final int quads = state.quadsByLayer().values().stream().mapToInt(Integer::intValue).sum();
        if (quads == 0)
            return null;
        this.vertices = RenderSystem.getDevice().createBuffer(() -> "Particle vertices", GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST,
                (long) quads * 4 * DefaultVertexFormat.PARTICLE.getVertexSize());
        return new QuadParticleRenderState.PreparedBuffers(this.vertices.slice(),
                RenderSystem.getDynamicUniforms().writeTransform(RenderSystem.getModelViewMatrixCopy()), new LinkedHashMap<>(state.quadsByLayer()));
    }

    /// Draws the layers in the order their entries come, each from where the layer before ended in the vertex buffer.
    public static void drawLayers(final RenderPass pass, final QuadParticleRenderState.PreparedBuffers particles) {
        final var minecraft = Minecraft.getInstance();
        final var indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        int firstVertex = 0;
        for (final Map.Entry<SingleQuadParticle.Layer, Integer> entry : particles.layers().entrySet()) {
            final int quads = entry.getValue();
            final var atlas = minecraft.getTextureManager().getTexture(entry.getKey().textureAtlasLocation());
            pass.setPipeline(RenderSystem.getCompiledPipeline(entry.getKey().pipeline()));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", particles.transforms());
            pass.setUniform("Sampler0", atlas.getTextureView(), atlas.getSampler());
            pass.setUniform("Sampler2", minecraft.gameRenderer.lightmap(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            pass.setVertexBuffer(0, particles.vertices());
            pass.setIndexBuffer(indices.getBuffer(quads * 6), indices.type());
            pass.drawIndexed(quads * 6, 1, 0, firstVertex, 0);
            firstVertex += quads * 4;
        }
    }

    public void finishExecute(final FeatureFrameContext context) {
        if (this.vertices != null) {
            this.vertices.close();
            this.vertices = null;
        }
    }
}
