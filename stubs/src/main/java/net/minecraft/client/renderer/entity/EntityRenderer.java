// Stand-in for the game's EntityRenderer: turns an entity into the state a frame draws.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {

    public abstract S createRenderState();

    /// The entity's state at a partial tick.
    public final S createRenderState(final T entity, final float partialTick) {
        final S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(final T entity, final S state, final float partialTick) {
        state.entityType = entity.getType();
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.displayFireAnimation = entity.displayFireAnimation();
    }
}
