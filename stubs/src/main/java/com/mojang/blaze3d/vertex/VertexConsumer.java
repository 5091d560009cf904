// Stand-in for the game's VertexConsumer: where a model writes its vertices.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /// One whole vertex: position, colour, texture, overlay and light coordinates, normal.
    void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float normalX, float normalY, float normalZ);

    VertexConsumer setColor(int argb);

    VertexConsumer setUv(float u, float v);
}
