// Stand-in for the render device's render pass: checks what a draw needs (a compiled pipeline, buffers of the right
// usage and size, open targets) and records each draw into the frame log.
package com.mojang.renderpearl.api.commands;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTextureView;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import org.jetbrains.annotations.Nullable;

public final class RenderPass implements AutoCloseable {

    public record RenderArea(int x, int y, int width, int height) {
    }

    private final Supplier<String> label;
    private final GpuTextureView color;
    private final @Nullable GpuTextureView depth;
    private final Map<String, Object> uniforms = new HashMap<>();
    private @Nullable CompiledRenderPipeline pipeline;
    private @Nullable GpuBufferSlice vertexBuffer;
    private @Nullable GpuBuffer indexBuffer;
    private VertexFormat.IndexType indexType = VertexFormat.IndexType.INT;
    private boolean closed;

    RenderPass(final Supplier<String> label, final GpuTextureView color, final @Nullable GpuTextureView depth) {
        if (color.isClosed() || depth != null && depth.isClosed())
            throw new IllegalStateException("A target of pass " + label.get() + " is closed");
        this.label = label;
        this.color = color;
        this.depth = depth;
    }

    public void setPipeline(final CompiledRenderPipeline pipeline) {
        checkOpen();
        if (!pipeline.isValid())
            throw new IllegalStateException("Pipeline " + pipeline.info().getLocation() + " is invalid: " + pipeline.error().orElseThrow());
        this.pipeline = pipeline;
    }

    public void setUniform(final String name, final GpuBuffer buffer) {
        setUniform(name, buffer.slice());
    }

    public void setUniform(final String name, final GpuBufferSlice slice) {
        checkOpen();
        slice.buffer().checkOpen();
        if ((slice.buffer().usage() & (GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_UNIFORM_TEXEL_BUFFER)) == 0)
            throw new IllegalArgumentException("Buffer " + slice.buffer().label() + " bound as " + name + " isn't a uniform buffer");
        this.uniforms.put(name, slice);
    }

    /// Binds a texture, read through `sampler`, as `name`.
    public void setUniform(final String name, final GpuTextureView view, final GpuSampler sampler) {
        checkOpen();
        if (view.isClosed())
            throw new IllegalStateException("Texture bound as " + name + " in pass " + this.label.get() + " is closed");
        this.uniforms.put(name, view);
    }

    public void setVertexBuffer(final int slot, final GpuBufferSlice slice) {
        checkOpen();
        if ((slice.buffer().usage() & GpuBuffer.USAGE_VERTEX) == 0)
            throw new IllegalArgumentException("Buffer " + slice.buffer().label() + " isn't a vertex buffer");
        this.vertexBuffer = slice;
    }

    public void setIndexBuffer(final GpuBuffer buffer, final VertexFormat.IndexType type) {
        checkOpen();
        if ((buffer.usage() & GpuBuffer.USAGE_INDEX) == 0)
            throw new IllegalArgumentException("Buffer " + buffer.label() + " isn't an index buffer");
        this.indexBuffer = buffer;
        this.indexType = type;
    }

    public void draw(final int vertexCount, final int instanceCount, final int firstVertex, final int firstInstance) {
        final var pipeline = checkDraw(firstVertex + vertexCount);
        FrameLog.record(new FrameLog.Draw(this.label.get(), this.color.texture().getLabel(), pipeline.info().getLocation().toString(),
                vertexCount, instanceCount));
    }

    public void drawIndexed(final int indexCount, final int instanceCount, final int firstIndex, final int baseVertex, final int firstInstance) {
        final var pipeline = checkDraw(0);
        if (this.indexBuffer == null)
            throw new IllegalStateException("No index buffer set in pass " + this.label.get());
        this.indexBuffer.checkOpen();
        if ((long) (firstIndex + indexCount) * this.indexType.bytes > this.indexBuffer.size())
            throw new IllegalStateException("Index buffer " + this.indexBuffer.label() + " holds fewer than " + (firstIndex + indexCount) + " indices");
        final int vertices = pipeline.info().getPrimitiveTopology().verticesOf(indexCount);
        checkVertices(pipeline, baseVertex + vertices);
        FrameLog.record(new FrameLog.Draw(this.label.get(), this.color.texture().getLabel(), pipeline.info().getLocation().toString(),
                vertices, instanceCount));
    }

    private CompiledRenderPipeline checkDraw(final int vertexCount) {
        checkOpen();
        final var pipeline = this.pipeline;
        if (pipeline == null)
            throw new IllegalStateException("No pipeline set in pass " + this.label.get());
        checkVertices(pipeline, vertexCount);
        return pipeline;
    }

    /// A pipeline that takes vertices needs a vertex buffer holding `count` of them.
    private void checkVertices(final CompiledRenderPipeline pipeline, final int count) {
        final var format = pipeline.info().getVertexFormatBinding(0);
        if (format == null || count == 0)
            return;
        if (this.vertexBuffer == null)
            throw new IllegalStateException("No vertex buffer set in pass " + this.label.get() + " for " + pipeline.info().getLocation());
        this.vertexBuffer.buffer().checkOpen();
        if ((long) count * format.getVertexSize() > this.vertexBuffer.length())
            throw new IllegalStateException("Vertex buffer " + this.vertexBuffer.buffer().label() + " holds fewer than " + count + " " + format + " vertices");
    }

    private void checkOpen() {
        if (this.closed)
            throw new IllegalStateException("Pass " + this.label.get() + " is closed");
    }

    @Override
    public void close() {
        checkOpen();
        this.closed = true;
    }
}
