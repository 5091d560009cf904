// Stand-in for the game's Vec3i: an integer x, y, z triple, the base of block and section positions.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    private int x;
    private int y;
    private int z;

    public Vec3i(final int x, final int y, final int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }

    protected Vec3i setX(final int x) {
        this.x = x;
        return this;
    }

    protected Vec3i setY(final int y) {
        this.y = y;
        return this;
    }

    protected Vec3i setZ(final int z) {
        this.z = z;
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Vec3i other && this.x == other.x && this.y == other.y && this.z == other.z;
    }

    @Override
    public int hashCode() {
        return (this.y + this.z * 31) * 31 + this.x;
    }

    @Override
    public int compareTo(final Vec3i o) {
        if (this.y != o.y)
            return Integer.compare(this.y, o.y);
        if (this.z != o.z)
            return Integer.compare(this.z, o.z);
        return Integer.compare(this.x, o.x);
    }

    @Override
    public String toString() {
        // Prints [x, y, z], unlike the game's Vec3i, which prints Vec3i{x=…, y=…, z=…}.
        return "[" + this.x + ", " + this.y + ", " + this.z + "]";
    }
}
