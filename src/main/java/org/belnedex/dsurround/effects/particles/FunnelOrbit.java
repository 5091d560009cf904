package org.belnedex.dsurround.effects.particles;

import net.minecraft.util.Mth;

import org.belnedex.dsurround.effects.actors.VortexPath;

/**
 * A point circling a funnel's axis at a given height and radius, climbing at its own rate.
 */
final class FunnelOrbit {

    private final VortexPath path;
    /**
     * Added to the particle's age, so the axis is sampled at the vortex's own time.
     */
    private final int vortexAge;
    private final double footY;

    private float height;
    private float angle;
    private float radius;

    FunnelOrbit(final VortexPath path, final int vortexAge, final double footY, final float height, final float angle, final float radius) {
        this.path = path;
        this.vortexAge = vortexAge;
        this.footY = footY;
        this.height = height;
        this.angle = angle;
        this.radius = radius;
    }

    VortexPath path() {
        return this.path;
    }

    float height() {
        return this.height;
    }

    float radius() {
        return this.radius;
    }

    void climb(final float rise) {
        this.height += rise;
    }

    /**
     * Sets the orbit to {@code radius} and advances the angle by the path's spin at that radius.
     */
    void around(final float radius) {
        this.radius = radius;
        // The angle is never wrapped. It keeps growing, and cos and sin handle the period.
        this.angle += this.path.spin(radius);
    }

    /**
     * The path's tangent at the point's current angle and radius.
     */
    float tangent() {
        // Relies on the angle and radius set by the last around() call.
        return this.path.tangent(this.angle, this.radius);
    }

    double x(final int particleAge) {
        // The axis position at this height and time, plus the offset on the circle of the current
        // radius.
        return this.path.axisX(this.height, this.vortexAge + particleAge) + Mth.cos(this.angle) * this.radius;
    }

    double y() {
        // Height is measured up from footY, not in world coordinates.
        return this.footY + this.height;
    }

    double z(final int particleAge) {
        return this.path.axisZ(this.height, this.vortexAge + particleAge) + Mth.sin(this.angle) * this.radius;
    }
}
