// Stand-in for the render device's pipeline description: where it is, its shaders and their defines, the uniform
// layouts it reads, vertex binding, topology, blending and depth test.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.renderpearl.api.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class RenderPipeline {
    private final Identifier location;
    private final Identifier vertexShader;
    private final Identifier fragmentShader;
    private final Map<Integer, VertexFormat> vertexBindings;
    private final PrimitiveTopology topology;
    private final boolean cull;
    private final List<BindGroupLayout> bindGroupLayouts;
    private final Map<String, String> shaderDefines;
    private final Map<Integer, ColorTargetState> colorTargetStates;
    private final @Nullable DepthStencilState depthStencilState;

    private RenderPipeline(final Builder builder) {
        this.location = builder.location;
        this.vertexShader = builder.vertexShader;
        this.fragmentShader = builder.fragmentShader;
        this.vertexBindings = Map.copyOf(builder.vertexBindings);
        this.topology = builder.topology;
        this.cull = builder.cull;
        this.bindGroupLayouts = List.copyOf(builder.bindGroupLayouts);
        this.shaderDefines = Map.copyOf(builder.shaderDefines);
        this.colorTargetStates = Map.copyOf(builder.colorTargetStates);
        this.depthStencilState = builder.depthStencilState;
    }

    /// A new pipeline description, starting from the snippets' settings in turn.
    public static Builder builder(final Snippet... snippets) {
        final Builder builder = new Builder();
        for (final Snippet snippet : snippets)
            builder.withVertexShader(snippet.vertexShader).withFragmentShader(snippet.fragmentShader).withVertexBinding(0, snippet.format)
                    .withPrimitiveTopology(snippet.topology);
        return builder;
    }

    public Identifier getLocation() {
        return this.location;
    }

    public Identifier getVertexShader() {
        return this.vertexShader;
    }

    public Identifier getFragmentShader() {
        return this.fragmentShader;
    }

    /// The vertex format bound at `slot`, or null when the pipeline takes no vertex buffer there.
    public @Nullable VertexFormat getVertexFormatBinding(final int slot) {
        return this.vertexBindings.get(slot);
    }

    public PrimitiveTopology getPrimitiveTopology() {
        return this.topology;
    }

    public boolean isCull() {
        return this.cull;
    }

    @Override
    public String toString() {
        return this.location.toString();
    }

    /// Settings pipelines share: the shaders, the vertex format and the topology.
    public static final class Snippet {
        private final Identifier vertexShader;
        private final Identifier fragmentShader;
        private final VertexFormat format;
        private final PrimitiveTopology topology;

        public Snippet(final Identifier vertexShader, final Identifier fragmentShader, final VertexFormat format, final PrimitiveTopology topology) {
            this.vertexShader = vertexShader;
            this.fragmentShader = fragmentShader;
            this.format = format;
            this.topology = topology;
        }
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final Map<Integer, VertexFormat> vertexBindings = new HashMap<>();
        private PrimitiveTopology topology = PrimitiveTopology.TRIANGLES;
        private boolean cull = true;
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        /// Name to value as the shader source gets it; a flag has an empty value.
        private final Map<String, String> shaderDefines = new LinkedHashMap<>();
        /// Colour target slot to how the pipeline writes it.
        private final Map<Integer, ColorTargetState> colorTargetStates = new HashMap<>();
        private @Nullable DepthStencilState depthStencilState;

        private Builder() {
        }

        public Builder withLocation(final Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(final Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(final Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withVertexBinding(final int slot, final VertexFormat format) {
            this.vertexBindings.put(slot, format);
            return this;
        }

        public Builder withPrimitiveTopology(final PrimitiveTopology topology) {
            this.topology = topology;
            return this;
        }

        public Builder withCull(final boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withBindGroupLayout(final BindGroupLayout layout) {
            this.bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withColorTargetState(final ColorTargetState state) {
            return withColorTargetState(0, state);
        }

        public Builder withColorTargetState(final int slot, final ColorTargetState state) {
            this.colorTargetStates.put(slot, state);
            return this;
        }

        public Builder withDepthStencilState(final DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        /// No depth test and no depth written, when empty.
        public Builder withDepthStencilState(final Optional<DepthStencilState> state) {
            this.depthStencilState = state.orElse(null);
            return this;
        }

        public Builder withShaderDefine(final String flag) {
            this.shaderDefines.put(flag, "");
            return this;
        }

        public Builder withShaderDefine(final String name, final int value) {
            this.shaderDefines.put(name, Integer.toString(value));
            return this;
        }

        public Builder withShaderDefine(final String name, final float value) {
            this.shaderDefines.put(name, Float.toString(value));
            return this;
        }

        public RenderPipeline build() {
            if (this.location == null || this.vertexShader == null || this.fragmentShader == null)
                throw new IllegalStateException("A pipeline needs a location, a vertex and a fragment shader");
            return new RenderPipeline(this);
        }
    }
}
