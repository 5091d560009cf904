// Stand-in for the game's texture target: a render target made at a given size, with an optional depth texture.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

import org.jetbrains.annotations.Nullable;

public class TextureTarget extends RenderTarget {

    public TextureTarget(final String label, final int width, final int height, final GpuFormat colorFormat, final @Nullable GpuFormat depthFormat) {
        super(label, colorFormat, depthFormat);
        createBuffers(width, height);
    }
}
