// Stand-in for the game's EntityRenderDispatcher: the renderer of each entity; here one for every living entity.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    private final LivingEntityRenderer livingRenderer = new LivingEntityRenderer();

    /// The renderer of a living entity; the stand-in game draws no other kind.
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(final T entity) {
        if (entity instanceof LivingEntity)
            return (EntityRenderer<? super T, ? extends EntityRenderState>) (EntityRenderer<?, ?>) this.livingRenderer;
        throw new IllegalArgumentException("No renderer for " + entity);
    }
}
