// Stand-in for the render device's sampler: how a pass reads a texture, its filter, whether coordinates past the
// edges repeat or clamp, and whether it reads the mipmaps.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(FilterMode filter, boolean repeat, boolean mipmaps) {
}
