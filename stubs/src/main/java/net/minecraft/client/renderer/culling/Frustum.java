// Stand-in for the game's Frustum: what the camera sees, for the level renderer to cull boxes against.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class Frustum {
    private final FrustumIntersection intersection;
    private double camX;
    private double camY;
    private double camZ;

    public Frustum(final Matrix4fc modelView, final Matrix4fc projection) {
        this.intersection = new FrustumIntersection(new Matrix4f(projection).mul(modelView));
    }

    public void prepare(final double camX, final double camY, final double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    public boolean isVisible(final AABB box) {
        return this.intersection.testAab((float) (box.minX - this.camX), (float) (box.minY - this.camY), (float) (box.minZ - this.camZ),
                (float) (box.maxX - this.camX), (float) (box.maxY - this.camY), (float) (box.maxZ - this.camZ));
    }
}
