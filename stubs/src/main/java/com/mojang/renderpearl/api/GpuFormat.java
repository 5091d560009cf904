// Stand-in for the render device's texture formats: the ones the mod and the host's targets use, with their size.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM(4),
    R32_FLOAT(4),
    RGBA32_FLOAT(16),
    D32_FLOAT(4);

    private final int pixelSize;

    GpuFormat(final int pixelSize) {
        this.pixelSize = pixelSize;
    }

    public int pixelSize() {
        return this.pixelSize;
    }

    public boolean hasDepth() {
        return this == D32_FLOAT;
    }
}
