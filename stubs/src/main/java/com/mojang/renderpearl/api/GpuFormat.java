// Stand-in for the render device's texture formats: the ones the mod and the host's targets use.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM,
    R32_FLOAT,
    RGBA32_FLOAT,
    D32_FLOAT
}
