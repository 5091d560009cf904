// Stand-in for the game's RenderType: a named way of drawing submitted geometry, through its pipeline.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

public class RenderType {
    private final String name;
    private final RenderPipeline pipeline;

    RenderType(final String name, final RenderPipeline pipeline) {
        this.name = name;
        this.pipeline = pipeline;
    }

    public static RenderType create(final String name, final RenderSetup setup) {
        return new RenderType(name, setup.pipeline());
    }

    public RenderPipeline pipeline() {
        return this.pipeline;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
