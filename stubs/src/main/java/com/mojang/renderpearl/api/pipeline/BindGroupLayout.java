// Stand-in for the render device's bind group layout: the uniforms a pipeline reads, by name and kind.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.List;

import com.mojang.renderpearl.api.GpuFormat;

import org.jetbrains.annotations.Nullable;

public record BindGroupLayout(List<Entry> entries) {

    /// A uniform: its name, its kind, and for a texel buffer the format of its texels.
    public record Entry(String name, UniformType type, @Nullable GpuFormat format) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        private Builder() {
        }

        public Builder withUniform(final String name, final UniformType type) {
            this.entries.add(new Entry(name, type, null));
            return this;
        }

        public Builder withUniform(final String name, final UniformType type, final GpuFormat format) {
            this.entries.add(new Entry(name, type, format));
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(List.copyOf(this.entries));
        }
    }
}
