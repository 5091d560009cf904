// Stand-in for the render device's timestamp query pool: each slot holds the time it was written at.
package com.mojang.renderpearl.api.commands;

import java.util.OptionalLong;

public final class GpuQueryPool {
    private final Long[] values;

    public GpuQueryPool(final int size) {
        this.values = new Long[size];
    }

    public OptionalLong getValue(final int index) {
        final var value = this.values[index];
        return value == null ? OptionalLong.empty() : OptionalLong.of(value);
    }

    void write(final int index, final long nanos) {
        this.values[index] = nanos;
    }
}
