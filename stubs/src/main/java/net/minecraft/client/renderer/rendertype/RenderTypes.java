// Stand-in for the game's RenderTypes: the render types the game's renderers and the mod submit with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderPipelines;

public final class RenderTypes {
    private static final RenderType LIGHTNING = new RenderType("lightning", RenderPipelines.LIGHTNING);

    private RenderTypes() {
    }

    /// Lightning bolts: coloured quads, light added to what is behind.
    public static RenderType lightning() {
        return LIGHTNING;
    }
}
