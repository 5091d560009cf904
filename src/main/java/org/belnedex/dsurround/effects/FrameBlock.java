package org.belnedex.dsurround.effects;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4fc;
import org.lwjgl.system.MemoryStack;

/**
 * One std140 frame block on its own uniform buffer, written whole with its own
 * CommandEncoder.writeToBuffer.
 * <p>
 * The layout is a mat4 inverse view-projection followed by one vec4 per
 * uniform, in declaration order. Each effect packs its vec4s with put() and
 * hands them over by implementing Frame.
 */
public final class FrameBlock {

    /**
     * A frame's worth of uniform values: the inverse view-projection matrix and
     * one flat vec4 per declared uniform, packed in declaration order.
     */
    public interface Frame {

        /** Inverse view-projection matrix. */
        Matrix4fc invViewProj();

        /** One vec4 per declared uniform slot, packed four floats apiece. */
        float[] vec4s();
    }

    private final String label;
    private final int size;

    /** Allocated lazily on first write. */
    @Nullable
    private GpuBuffer buffer;

    /**
     * Declares a frame of {@code vectors} vec4 slots after the matrix.
     */
    public FrameBlock(String label, int vectors) {
        this.label = label;
        // std140 gives the mat4 64 bytes and each vec4 16 bytes, so 3 vectors make 64 + 48 = 112
        // bytes. Every buffer and every write uses this size.
        Std140SizeCalculator size = new Std140SizeCalculator().putMat4f();
        for (int i = 0; i < vectors; i++) size.putVec4();
        this.size = size.get();
    }

    public int size() {
        return this.size;
    }

    /**
     * Writes {@code frame} into the block's buffer, creating the buffer on the
     * first call, and returns that buffer.
     */
    public GpuBuffer write(Frame frame) {
        GpuBuffer buffer = this.buffer;

        // The buffer is created once at the fixed size and reused by every later write. The label
        // supplier is only read when the buffer is made.
        if (buffer == null) {
            // 136: buffer usage flags
            buffer = this.buffer = RenderSystem.getDevice().createBuffer(() -> this.label, GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, this.size);
        }

        // The array needs four floats per declared slot. A length that is not a multiple of four
        // fails on the last partial group.
        var vec4s = frame.vec4s();

        try (var stack = MemoryStack.stackPush()) {
            var builder = Std140Builder.onStack(stack, this.size).putMat4f(frame.invViewProj());

            // Declaration order, four floats per vec4.
            for (int i = 0; i < vec4s.length; i += 4)
                builder.putVec4(vec4s[i], vec4s[i + 1], vec4s[i + 2], vec4s[i + 3]);

            // Each call uploads the whole block, matrix included, not just the changed values.
            RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(), builder.get());
        }

        return buffer;
    }

    @Nullable
    public GpuBuffer buffer() {
        // Null until the first write().
        return this.buffer;
    }

    /** Packs one vec4 uniform into the frame's flat array. */
    public static void put(float[] vec4s, int slot, float x, float y, float z, float w) {
        // Slot 2 fills indices 8 to 11. The caller sizes the array as vectors * 4.
        final int i = slot * 4;
        vec4s[i] = x;
        vec4s[i + 1] = y;
        vec4s[i + 2] = z;
        vec4s[i + 3] = w;
    }
}
