// Stand-in for the render device's command encoder: writes buffers and textures, opens passes, copies textures, writes
// timestamps.
package com.mojang.renderpearl.api.commands;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4fc;

public final class CommandEncoder {

    public void writeToBuffer(final GpuBufferSlice slice, final ByteBuffer data) {
        final var buffer = slice.buffer();
        if ((buffer.usage() & GpuBuffer.USAGE_COPY_DST) == 0)
            throw new IllegalArgumentException("Buffer " + buffer.label() + " can't be written to");
        if (data.remaining() > slice.length())
            throw new IllegalArgumentException(data.remaining() + " bytes don't fit slice " + slice.length() + " of buffer " + buffer.label());
        buffer.bytes().put((int) slice.offset(), data, data.position(), data.remaining());
    }

    /// Writes an image into a mip level of a texture at (`x`, `y`); the texture keeps no pixels, so this checks the write.
    public void writeToTexture(final GpuTexture texture, final NativeImage image, final int mipLevel, final int layer, final int x, final int y) {
        if (texture.isClosed())
            throw new IllegalStateException("Write to the closed texture " + texture.getLabel());
        if ((texture.usage() & GpuTexture.USAGE_COPY_DST) == 0)
            throw new IllegalArgumentException("Texture " + texture.getLabel() + " can't be written to");
        if (x + image.getWidth() > texture.getWidth(mipLevel) || y + image.getHeight() > texture.getHeight(mipLevel))
            throw new IllegalArgumentException(image.getWidth() + "x" + image.getHeight() + " image doesn't fit level " + mipLevel + " of " + texture.getLabel());
    }

    public RenderPass createRenderPass(final Supplier<String> label, final GpuTextureView color, final Optional<Vector4fc> clearColor,
            final @Nullable GpuTextureView depth, final OptionalDouble clearDepth) {
        return new RenderPass(label, color, depth);
    }

    public RenderPass createRenderPass(final RenderPassDescriptor descriptor) {
        if (descriptor.colorAttachments().isEmpty())
            throw new IllegalArgumentException("Pass " + descriptor.label().get() + " has no colour attachment");
        return new RenderPass(descriptor.label(), descriptor.colorAttachments().getFirst().view(), descriptor.depth());
    }

    /// Copies a whole texture into one of the same size and format.
    public void copyTextureToTexture(final GpuTexture source, final GpuTexture destination) {
        if (source.isClosed() || destination.isClosed())
            throw new IllegalStateException("Copy from " + source.getLabel() + " to " + destination.getLabel() + " with a closed texture");
        if ((source.usage() & GpuTexture.USAGE_COPY_SRC) == 0 || (destination.usage() & GpuTexture.USAGE_COPY_DST) == 0)
            throw new IllegalArgumentException("Copy from " + source.getLabel() + " to " + destination.getLabel() + " without copy usage");
        if (source.getFormat() != destination.getFormat() || source.getWidth(0) != destination.getWidth(0) || source.getHeight(0) != destination.getHeight(0))
            throw new IllegalArgumentException("Copy from " + source.getLabel() + " to " + destination.getLabel() + " of another size or format");
        FrameLog.record(new FrameLog.Draw("Copy", destination.getLabel(), "copy of " + source.getLabel(), 0, 1));
    }

    public void writeTimestamp(final GpuQueryPool pool, final int index) {
        pool.write(index, System.nanoTime());
    }
}
