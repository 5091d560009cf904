// Stand-in for the render device's texture: its size, format and usage; no pixels.
package com.mojang.renderpearl.api.textures;

import java.util.function.Supplier;

import com.mojang.renderpearl.api.GpuFormat;

public class GpuTexture implements AutoCloseable {
    public static final int USAGE_COPY_DST = 1;
    public static final int USAGE_COPY_SRC = 2;
    public static final int USAGE_TEXTURE_BINDING = 4;
    public static final int USAGE_RENDER_ATTACHMENT = 8;

    private final Supplier<String> label;
    private final int usage;
    private final GpuFormat format;
    private final int width;
    private final int height;
    private boolean closed;

    public GpuTexture(final Supplier<String> label, final int usage, final GpuFormat format, final int width, final int height, final int mipLevels) {
        if (width <= 0 || height <= 0 || mipLevels <= 0)
            throw new IllegalArgumentException("Texture size out of range: " + width + "x" + height + ", " + mipLevels + " mips");
        this.label = label;
        this.usage = usage;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public String getLabel() {
        return this.label.get();
    }

    public int usage() {
        return this.usage;
    }

    public GpuFormat getFormat() {
        return this.format;
    }

    public int getWidth(final int mipLevel) {
        return Math.max(1, this.width >> mipLevel);
    }

    public int getHeight(final int mipLevel) {
        return Math.max(1, this.height >> mipLevel);
    }

    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void close() {
        this.closed = true;
    }
}
