// Stand-in for the game's Vec3: an immutable double x, y, z vector.
package net.minecraft.world.phys;

import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atLowerCornerOf(final Vec3i pos) {
        return new Vec3(pos.getX(), pos.getY(), pos.getZ());
    }

    public static Vec3 atCenterOf(final Vec3i pos) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    public Vec3 add(final Vec3 other) {
        return add(other.x, other.y, other.z);
    }

    public Vec3 add(final double dx, final double dy, final double dz) {
        return new Vec3(this.x + dx, this.y + dy, this.z + dz);
    }

    public Vec3 subtract(final Vec3 other) {
        return subtract(other.x, other.y, other.z);
    }

    public Vec3 subtract(final double dx, final double dy, final double dz) {
        return add(-dx, -dy, -dz);
    }

    public Vec3 scale(final double factor) {
        return new Vec3(this.x * factor, this.y * factor, this.z * factor);
    }

    public double lengthSqr() {
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }

    public double length() {
        return Math.sqrt(lengthSqr());
    }

    /**
     * This vector at length one; a vector shorter than 1e-5 gives ZERO.
     */
    public Vec3 normalize() {
        final double length = length();
        return length < 1.0E-5 ? ZERO : new Vec3(this.x / length, this.y / length, this.z / length);
    }

    public double distanceToSqr(final double x, final double y, final double z) {
        final double dx = this.x - x;
        final double dy = this.y - y;
        final double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(final Vec3 other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public double distanceTo(final Vec3 other) {
        return Math.sqrt(distanceToSqr(other));
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Vec3 other && Double.compare(this.x, other.x) == 0
                && Double.compare(this.y, other.y) == 0 && Double.compare(this.z, other.z) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Double.hashCode(this.x) + Double.hashCode(this.y)) + Double.hashCode(this.z);
    }

    @Override
    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }
}
