// Stand-in for the game's std140 size calculator: adds up a uniform block's size with std140 alignment.
package com.mojang.blaze3d.buffers;

public class Std140SizeCalculator {
    private int size;

    private Std140SizeCalculator add(final int align, final int bytes) {
        this.size = (this.size + align - 1) / align * align + bytes;
        return this;
    }

    public Std140SizeCalculator putVec4() {
        return add(16, 16);
    }

    public Std140SizeCalculator putMat4f() {
        return add(16, 64);
    }

    public int get() {
        return this.size;
    }
}
