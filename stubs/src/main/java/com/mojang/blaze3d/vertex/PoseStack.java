// Stand-in for the game's PoseStack: a stack of transforms, each a position matrix and its normal matrix.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.math.Axis;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    /// One transform: where positions go and how normals turn.
    public record Pose(Matrix4f pose, Matrix3f normal) {
    }

    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(final float x, final float y, final float z) {
        last().pose().translate(x, y, z);
    }

    public void translate(final double x, final double y, final double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void rotate(final Quaternionfc rotation) {
        mulPose(rotation);
    }

    public void rotateDegrees(final Axis axis, final float degrees) {
        mulPose(axis.rotationDegrees(degrees));
    }

    public void mulPose(final Quaternionfc rotation) {
        last().pose().rotate(rotation);
        last().normal().rotate(rotation);
    }

    public void scale(final float x, final float y, final float z) {
        last().pose().scale(x, y, z);
        // Normals scale by the inverse; only the sign matters once they are normalized.
        last().normal().scale(Math.signum(x) / Math.max(Math.abs(x), 1.0E-6F) , Math.signum(y) / Math.max(Math.abs(y), 1.0E-6F),
                Math.signum(z) / Math.max(Math.abs(z), 1.0E-6F));
    }

    public void pushPose() {
        final Pose last = last();
        this.poses.push(new Pose(new Matrix4f(last.pose()), new Matrix3f(last.normal())));
    }

    public void popPose() {
        this.poses.pop();
    }

    public Pose last() {
        return this.poses.peek();
    }
}
