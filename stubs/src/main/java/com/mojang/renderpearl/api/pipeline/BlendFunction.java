// Stand-in for the render device's blend function: the factors of the source and of the destination colour.
package com.mojang.renderpearl.api.pipeline;

public record BlendFunction(BlendFactor source, BlendFactor destination) {
    /// Ordinary alpha blending: the source over what is there by its alpha.
    public static final BlendFunction TRANSLUCENT = new BlendFunction(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA);
    /// Alpha blending of a colour already multiplied by its alpha.
    public static final BlendFunction TRANSLUCENT_PREMULTIPLIED_ALPHA = new BlendFunction(BlendFactor.ONE, BlendFactor.ONE_MINUS_SRC_ALPHA);
}
