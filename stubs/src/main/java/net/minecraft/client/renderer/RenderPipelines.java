// Stand-in for the game's pipelines: those the host's level parts and the HUD draw with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = pipeline("gui_textured", "core/position_tex_color", DefaultVertexFormat.POSITION_TEX_COLOR, PrimitiveTopology.QUADS);
    public static final RenderPipeline SKY = pipeline("sky", "core/sky", DefaultVertexFormat.POSITION, PrimitiveTopology.TRIANGLES);
    public static final RenderPipeline SUNRISE_SUNSET = pipeline("sunrise_sunset", "core/sky", DefaultVertexFormat.POSITION_COLOR, PrimitiveTopology.TRIANGLES);
    public static final RenderPipeline STARS = pipeline("stars", "core/stars", DefaultVertexFormat.POSITION, PrimitiveTopology.QUADS);
    public static final RenderPipeline CELESTIAL = pipeline("celestial", "core/position_tex_color", DefaultVertexFormat.POSITION_TEX_COLOR, PrimitiveTopology.QUADS);
    public static final RenderPipeline CLOUDS = pipeline("clouds", "core/clouds", DefaultVertexFormat.POSITION_COLOR, PrimitiveTopology.QUADS);
    /**
     * Terrain and entity pipelines here use the particle vertex format, while vanilla's use the
     * block and entity formats.
     */
    public static final RenderPipeline SOLID = pipeline("solid", "core/terrain", DefaultVertexFormat.PARTICLE, PrimitiveTopology.QUADS);
    public static final RenderPipeline TRANSLUCENT = pipeline("translucent", "core/terrain", DefaultVertexFormat.PARTICLE, PrimitiveTopology.QUADS);
    public static final RenderPipeline ENTITY = pipeline("entity", "core/entity", DefaultVertexFormat.PARTICLE, PrimitiveTopology.QUADS);
    public static final RenderPipeline LIGHTNING = pipeline("lightning", "core/rendertype_lightning", DefaultVertexFormat.POSITION_COLOR, PrimitiveTopology.QUADS);
    public static final RenderPipeline PARTICLE = pipeline("particle", "core/particle", DefaultVertexFormat.PARTICLE, PrimitiveTopology.QUADS);
    public static final RenderPipeline WEATHER = pipeline("weather", "core/particle", DefaultVertexFormat.PARTICLE, PrimitiveTopology.QUADS);
    /// Text and decals drawn in the level: textured, coloured and lit quads.
    public static final RenderPipeline.Snippet WORLD_TEXT_SNIPPET = new RenderPipeline.Snippet(Identifier.withDefaultNamespace("core/rendertype_text"),
            Identifier.withDefaultNamespace("core/rendertype_text"), DefaultVertexFormat.PARTICLE, PrimitiveTopology.QUADS);
    /**
     * This pipeline and the polygon-offset variant below differ only in location. Vanilla's
     * polygon-offset variant also sets a depth bias.
     */
    public static final RenderPipeline TEXT = RenderPipeline.builder(WORLD_TEXT_SNIPPET).withLocation(Identifier.withDefaultNamespace("pipeline/text"))
            .build();
    /// Level text with order-independent transparency, pushed toward the camera.
    public static final RenderPipeline OIT_TEXT_POLYGON_OFFSET = RenderPipeline.builder(WORLD_TEXT_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/oit_text_polygon_offset")).build();
    /// The fire drawn over a burning entity.
    public static final RenderPipeline ENTITY_FIRE = pipeline("entity_fire", "core/entity", DefaultVertexFormat.PARTICLE, PrimitiveTopology.QUADS);
    public static final RenderPipeline WORLD_BORDER = pipeline("world_border", "core/position_tex_color", DefaultVertexFormat.POSITION_TEX_COLOR, PrimitiveTopology.QUADS);

    private RenderPipelines() {
    }

    /**
     * Only the location, the shaders, one vertex binding and the topology are set. Vanilla
     * pipelines also declare samplers, uniforms, blending, depth and cull state.
     */
    private static RenderPipeline pipeline(final String name, final String shader, final VertexFormat format, final PrimitiveTopology topology) {
        return RenderPipeline.builder()
                .withLocation(Identifier.withDefaultNamespace("pipeline/" + name))
                .withVertexShader(Identifier.withDefaultNamespace(shader))
                .withFragmentShader(Identifier.withDefaultNamespace(shader))
                .withVertexBinding(0, format)
                .withPrimitiveTopology(topology)
                .build();
    }
}
