// Stand-in for the game's RenderTypes: the render types the game's renderers and the mod submit with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderPipelines;

public final class RenderTypes {
    private static final RenderType LIGHTNING = new RenderType("lightning", RenderPipelines.LIGHTNING);
    private static final RenderType ENTITY = new RenderType("entity", RenderPipelines.ENTITY);
    private static final RenderType ENTITY_FIRE = new RenderType("entity_fire", RenderPipelines.ENTITY_FIRE);
    private static final RenderType TEXT = new RenderType("text", RenderPipelines.TEXT);

    private RenderTypes() {
    }

    /// Lightning bolts: coloured quads, light added to what is behind.
    public static RenderType lightning() {
        return LIGHTNING;
    }

    /// Entities' bodies.
    public static RenderType entity() {
        return ENTITY;
    }

    /// The fire over a burning entity.
    public static RenderType entityFire() {
        return ENTITY_FIRE;
    }

    /// Text in the level, a quad a glyph.
    public static RenderType text() {
        return TEXT;
    }
}
