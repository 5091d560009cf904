// Stand-in for the game's RenderSystem: the render device, compiled pipelines, the level's transforms and
// projection as the frame sets them, the per-draw transform uniforms, the samplers and the shared sequential index
// buffers; the frames are drawn on the game's thread.
package com.mojang.blaze3d.systems;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumMap;
import java.util.Map;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();
    private static final Map<PrimitiveTopology, AutoStorageIndexBuffer> SEQUENTIAL = new EnumMap<>(PrimitiveTopology.class);
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static @Nullable GpuBufferSlice projection;

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static CompiledRenderPipeline getCompiledPipeline(final RenderPipeline pipeline) {
        return DEVICE.precompilePipeline(pipeline);
    }

    /// Binds the values every pipeline of the level may read: the projection.
    public static void bindDefaultUniforms(final RenderPass pass) {
        if (projection != null)
            pass.setUniform("Projection", projection);
    }

    /// Set by the frame: the projection the level is drawn with.
    public static void setProjectionMatrix(final GpuBufferSlice buffer) {
        projection = buffer;
    }

    /// Set by the frame: the level's model-view transform.
    public static void setModelViewMatrix(final Matrix4fc matrix) {
        MODEL_VIEW.set(matrix);
    }

    public static Matrix4f getModelViewMatrixCopy() {
        return new Matrix4f(MODEL_VIEW);
    }

    /// Fails unless called on the game's thread, which draws the frames.
    public static void assertOnRenderThread() {
        final var minecraft = Minecraft.getInstance();
        if (minecraft == null || !minecraft.isSameThread())
            throw new IllegalStateException("Rendersystem called from wrong thread");
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static synchronized AutoStorageIndexBuffer getSequentialBuffer(final PrimitiveTopology topology) {
        return SEQUENTIAL.computeIfAbsent(topology, AutoStorageIndexBuffer::new);
    }

    /// The transform uniforms of single draws, each written into a buffer of its own.
    public static final class DynamicUniforms {
        private DynamicUniforms() {
        }

        public GpuBufferSlice writeTransform(final Matrix4fc modelView) {
            final var buffer = DEVICE.createBuffer(() -> "Dynamic transforms", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 64);
            final var bytes = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder());
            modelView.get(bytes);
            DEVICE.createCommandEncoder().writeToBuffer(buffer.slice(), bytes);
            return buffer.slice();
        }
    }

    /// The samplers passes read textures with.
    public static final class SamplerCache {
        private SamplerCache() {
        }

        public GpuSampler getClampToEdge(final FilterMode filter) {
            return new GpuSampler(filter, false, false);
        }

        public GpuSampler getRepeat(final FilterMode filter) {
            return getRepeat(filter, false);
        }

        public GpuSampler getRepeat(final FilterMode filter, final boolean mipmaps) {
            return new GpuSampler(filter, true, mipmaps);
        }
    }

    /// Indices that draw vertices in order, grown on demand: for quads, six indices (two triangles) every four vertices.
    public static final class AutoStorageIndexBuffer {
        private final PrimitiveTopology topology;
        private @Nullable GpuBuffer buffer;
        private int indexCount;

        private AutoStorageIndexBuffer(final PrimitiveTopology topology) {
            this.topology = topology;
        }

        public GpuBuffer getBuffer(final int needed) {
            if (this.buffer == null || this.indexCount < needed) {
                final int count = Math.max(needed, 6);
                final var bytes = ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder());
                for (int i = 0; i < count; i++)
                    bytes.putInt(this.topology == PrimitiveTopology.QUADS ? i / 6 * 4 + new int[]{0, 1, 2, 2, 3, 0}[i % 6] : i);
                if (this.buffer != null)
                    this.buffer.close();
                this.buffer = DEVICE.createBuffer(() -> "Sequential " + this.topology + " indices", GpuBuffer.USAGE_INDEX | GpuBuffer.USAGE_COPY_DST, bytes.capacity());
                DEVICE.createCommandEncoder().writeToBuffer(this.buffer.slice(), bytes.flip());
                this.indexCount = count;
            }
            return this.buffer;
        }

        public VertexFormat.IndexType type() {
            return VertexFormat.IndexType.INT;
        }
    }
}
