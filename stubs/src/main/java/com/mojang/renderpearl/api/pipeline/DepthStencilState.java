// Stand-in for the render device's depth state: the depth test, whether depth is written and the depth bias.
package com.mojang.renderpearl.api.pipeline;

public record DepthStencilState(CompareOp depthTest, boolean writeDepth, float depthBiasScaleFactor, float depthBiasConstant) {

    public DepthStencilState(final CompareOp depthTest, final boolean writeDepth) {
        this(depthTest, writeDepth, 0.0F, 0.0F);
    }
}
