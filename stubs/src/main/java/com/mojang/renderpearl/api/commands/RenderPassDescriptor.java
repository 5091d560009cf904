// Stand-in for the render device's pass description: its label, colour attachments with their clears, the area.
package com.mojang.renderpearl.api.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import com.mojang.renderpearl.api.textures.GpuTextureView;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4fc;

public record RenderPassDescriptor(Supplier<String> label, List<ColorAttachment> colorAttachments, @Nullable GpuTextureView depth,
        Optional<RenderPass.RenderArea> area) {

    public record ColorAttachment(GpuTextureView view, Optional<Vector4fc> clear) {
    }

    public static Builder builder(final Supplier<String> label) {
        return new Builder(label);
    }

    public static final class Builder {
        private final Supplier<String> label;
        private final List<ColorAttachment> colors = new ArrayList<>();
        private Optional<RenderPass.RenderArea> area = Optional.empty();

        private Builder(final Supplier<String> label) {
            this.label = label;
        }

        public Builder withColorAttachment(final GpuTextureView view, final Optional<Vector4fc> clear) {
            this.colors.add(new ColorAttachment(view, clear));
            return this;
        }

        public Builder withRenderArea(final RenderPass.RenderArea area) {
            this.area = Optional.of(area);
            return this;
        }

        public RenderPassDescriptor build() {
            return new RenderPassDescriptor(this.label, List.copyOf(this.colors), null, this.area);
        }
    }
}
