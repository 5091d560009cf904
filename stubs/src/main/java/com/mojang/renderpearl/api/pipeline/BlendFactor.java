// Stand-in for the render device's blend factors: what the source and the destination colour are weighed by.
package com.mojang.renderpearl.api.pipeline;

public enum BlendFactor {
    ZERO,
    ONE,
    SRC_ALPHA,
    ONE_MINUS_SRC_ALPHA
}
