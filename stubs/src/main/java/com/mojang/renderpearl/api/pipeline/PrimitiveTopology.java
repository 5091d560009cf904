// Stand-in for the render device's primitive topologies: how many vertices a draw's indices cover.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    TRIANGLES,
    /// Four vertices a quad, drawn as two triangles: six indices for every four vertices.
    QUADS;

    /// The vertices that `indexCount` indices of this topology draw.
    public int verticesOf(final int indexCount) {
        return this == QUADS ? indexCount / 6 * 4 : indexCount;
    }
}
