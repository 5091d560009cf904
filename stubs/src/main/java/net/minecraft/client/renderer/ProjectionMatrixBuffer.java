// Stand-in for the game's projection matrix buffer: a uniform buffer holding the projection a frame draws with.
package net.minecraft.client.renderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import org.joml.Matrix4f;

public class ProjectionMatrixBuffer implements AutoCloseable {
    private final GpuBuffer buffer;

    public ProjectionMatrixBuffer(final String name) {
        this.buffer = RenderSystem.getDevice().createBuffer(() -> "Projection matrix UBO " + name, GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 64);
    }

    public GpuBufferSlice getBuffer(final Matrix4f projection) {
        final var bytes = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder());
        projection.get(bytes);
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(this.buffer.slice(), bytes);
        return this.buffer.slice();
    }

    @Override
    public void close() {
        this.buffer.close();
    }
}
