// Stand-in for Cloth Config's Rectangle: a place and size on the screen.
package me.shedaniel.math;

public final class Rectangle {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean contains(final double pointX, final double pointY) {
        return pointX >= this.x && pointX < this.x + this.width && pointY >= this.y && pointY < this.y + this.height;
    }
}
