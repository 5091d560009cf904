// Stand-in for the game's RenderSetup: how a render type draws, here the pipeline; its textures, light and sorting
// don't change what the stand-in device records.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderSetup {
    private final RenderPipeline pipeline;

    private RenderSetup(final RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public static Builder builder(final RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    RenderPipeline pipeline() {
        return this.pipeline;
    }

    public static final class Builder {
        private final RenderPipeline pipeline;

        private Builder(final RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        /// The pipeline used under order-independent transparency, which the stand-in game doesn't have.
        public Builder setOitPipelines(final RenderPipeline pipeline) {
            return this;
        }

        public Builder withTexture(final String sampler, final Identifier texture) {
            return this;
        }

        public Builder useLightmap() {
            return this;
        }

        public Builder sortOnUpload() {
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(this.pipeline);
        }
    }
}
