// Stand-in for the render device's buffer: its bytes are a plain byte buffer, with the usage it was made for.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.Supplier;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;
    public static final int USAGE_UNIFORM = 128;
    public static final int USAGE_UNIFORM_TEXEL_BUFFER = 256;

    private final Supplier<String> label;
    private final int usage;
    private final ByteBuffer bytes;
    private boolean closed;

    public GpuBuffer(final Supplier<String> label, final int usage, final long size) {
        if (size <= 0 || size > Integer.MAX_VALUE)
            throw new IllegalArgumentException("Buffer size out of range: " + size);
        this.label = label;
        this.usage = usage;
        this.bytes = ByteBuffer.allocateDirect((int) size).order(ByteOrder.nativeOrder());
    }

    public long size() {
        return this.bytes.capacity();
    }

    public int usage() {
        return this.usage;
    }

    public String label() {
        return this.label.get();
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size());
    }

    public GpuBufferSlice slice(final long offset, final long length) {
        if (offset < 0 || length < 0 || offset + length > size())
            throw new IllegalArgumentException("Slice " + offset + "+" + length + " outside buffer " + label() + " of " + size() + " bytes");
        return new GpuBufferSlice(this, offset, length);
    }

    /// The buffer's bytes, for the device to read and write.
    public ByteBuffer bytes() {
        checkOpen();
        return this.bytes;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public void checkOpen() {
        if (this.closed)
            throw new IllegalStateException("Buffer " + label() + " is closed");
    }

    @Override
    public void close() {
        this.closed = true;
    }
}
