// Stand-in for the game's std140 builder: writes a uniform block's values with std140 alignment into a byte buffer.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

import org.joml.Matrix4fc;
import org.lwjgl.system.MemoryStack;

public class Std140Builder {
    private final ByteBuffer buffer;

    private Std140Builder(final ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static Std140Builder onStack(final MemoryStack stack, final int size) {
        return new Std140Builder(stack.calloc(size));
    }

    private void align(final int align) {
        this.buffer.position((this.buffer.position() + align - 1) / align * align);
    }

    public Std140Builder putVec4(final float x, final float y, final float z, final float w) {
        align(16);
        this.buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putMat4f(final Matrix4fc matrix) {
        align(16);
        matrix.get(this.buffer.position(), this.buffer);
        this.buffer.position(this.buffer.position() + 64);
        return this;
    }

    /// What was written, from the start.
    public ByteBuffer get() {
        return this.buffer.flip();
    }
}
