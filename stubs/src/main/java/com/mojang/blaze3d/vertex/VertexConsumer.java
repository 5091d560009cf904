// Stand-in for the game's VertexConsumer: where a model writes its vertices.
package com.mojang.blaze3d.vertex;

import net.minecraft.util.ARGB;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    /// One whole vertex: position, colour, texture, overlay and light coordinates, normal.
    void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light, float normalX, float normalY, float normalZ);

    /// Starts a vertex at a position; its other parts follow.
    VertexConsumer addVertex(float x, float y, float z);

    /// Starts a vertex at a position moved by the matrix.
    default VertexConsumer addVertex(final Matrix4f pose, final float x, final float y, final float z) {
        final Vector3f moved = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(moved.x, moved.y, moved.z);
    }

    VertexConsumer setColor(int argb);

    default VertexConsumer setColor(final float red, final float green, final float blue, final float alpha) {
        return setColor(ARGB.colorFromFloat(alpha, red, green, blue));
    }

    VertexConsumer setUv(float u, float v);

    /// The vertex's packed light coordinates; the stand-in's consumers keep no light.
    default VertexConsumer setLight(final int light) {
        return this;
    }
}
