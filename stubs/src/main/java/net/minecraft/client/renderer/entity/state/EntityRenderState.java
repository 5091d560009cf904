// Stand-in for the game's EntityRenderState: what a frame draws of an entity, taken from it at a partial tick.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EntityType;

public class EntityRenderState {
    public EntityType<?> entityType;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    /// The pieces of ground the shadow falls on.
    public final List<Object> shadowPieces = new ArrayList<>();
    /// 0 draws no outline.
    public int outlineColor;
    /// Whether fire is drawn over it.
    public boolean displayFireAnimation;
}
