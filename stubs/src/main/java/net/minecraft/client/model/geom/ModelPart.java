// Stand-in for the game's ModelPart: boxes and child parts about a pivot, turned by their angles; rendering writes
// each visible box as six quads through the pose.
package net.minecraft.client.model.geom;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    /// A box in model pixels, from its corner by its size, and the top left of its patch on a 64 by 64 texture.
    public record Cube(float x, float y, float z, float width, float height, float depth, int u, int v) {
    }

    private static final float TEXTURE_SIZE = 64.0F;
    /// The corners of each face, as 0/1 per axis, and the face's normal.
    private static final int[][][] FACES = {
            {{0, 0, 0}, {0, 0, 1}, {1, 0, 1}, {1, 0, 0}, {0, -1, 0}},
            {{0, 1, 1}, {0, 1, 0}, {1, 1, 0}, {1, 1, 1}, {0, 1, 0}},
            {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {0, 1, 0}, {0, 0, -1}},
            {{1, 0, 1}, {0, 0, 1}, {0, 1, 1}, {1, 1, 1}, {0, 0, 1}},
            {{0, 0, 1}, {0, 0, 0}, {0, 1, 0}, {0, 1, 1}, {-1, 0, 0}},
            {{1, 0, 0}, {1, 0, 1}, {1, 1, 1}, {1, 1, 0}, {1, 0, 0}}};

    private final float x;
    private final float y;
    private final float z;
    private final Cube[] cubes;
    private final Map<String, ModelPart> children;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;

    public ModelPart(final float x, final float y, final float z, final Cube[] cubes, final Map<String, ModelPart> children) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(final String name) {
        final var child = this.children.get(name);
        if (child == null)
            throw new java.util.NoSuchElementException("Can't find part " + name);
        return child;
    }

    /// Moves the pose to the part's pivot and turns it by the part's angles.
    public void translateAndRotate(final PoseStack stack) {
        stack.translate(this.x / 16.0F, this.y / 16.0F, this.z / 16.0F);
        if (this.xRot != 0.0F || this.yRot != 0.0F || this.zRot != 0.0F)
            stack.mulPose(new Quaternionf().rotationZYX(this.zRot, this.yRot, this.xRot));
    }

    public void render(final PoseStack stack, final VertexConsumer consumer, final int light, final int overlay) {
        if (!this.visible)
            return;
        stack.pushPose();
        translateAndRotate(stack);
        final var pose = stack.last();
        for (final Cube cube : this.cubes)
            for (final int[][] face : FACES) {
                final var normal = pose.normal().transform(new Vector3f(face[4][0], face[4][1], face[4][2])).normalize();
                for (int corner = 0; corner < 4; corner++) {
                    final int[] at = face[corner];
                    final var position = pose.pose().transformPosition(new Vector3f(cube.x() + at[0] * cube.width(), cube.y() + at[1] * cube.height(),
                            cube.z() + at[2] * cube.depth()).div(16.0F));
                    final float u = (cube.u() + (corner == 1 || corner == 2 ? cube.width() : 0.0F)) / TEXTURE_SIZE;
                    final float v = (cube.v() + (corner >= 2 ? cube.height() : 0.0F)) / TEXTURE_SIZE;
                    consumer.addVertex(position.x, position.y, position.z, -1, u, v, overlay, light, normal.x, normal.y, normal.z);
                }
            }
        this.children.values().forEach(child -> child.render(stack, consumer, light, overlay));
        stack.popPose();
    }
}
