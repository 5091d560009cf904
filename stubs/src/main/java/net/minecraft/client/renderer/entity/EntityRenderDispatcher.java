// Stand-in for the game's EntityRenderDispatcher: the renderer of each entity, here one for every living entity, and the
// submission of an entity's state: its body a box of its size, and fire over it while it burns.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

public class EntityRenderDispatcher {
    /// The height of a layer of fire.
    private static final float FIRE_LAYER = 0.5F;

    private final LivingEntityRenderer livingRenderer = new LivingEntityRenderer();

    /// The renderer of a living entity; the stand-in game draws no other kind.
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(final T entity) {
        if (entity instanceof LivingEntity)
            return (EntityRenderer<? super T, ? extends EntityRenderState>) (EntityRenderer<?, ?>) this.livingRenderer;
        throw new IllegalArgumentException("No renderer for " + entity);
    }

    /// Submits an entity's state at the stack's place (its feet): the faces of its box, then, while its fire shows,
    /// two crossed quads of fire for each layer of its height.
    public void submit(final EntityRenderState state, final PoseStack poseStack, final SubmitNodeCollector collector) {
        final float half = state.boundingBoxWidth / 2.0F;
        final float height = state.boundingBoxHeight;
        collector.submitCustomGeometry(poseStack, RenderTypes.entity(), (pose, consumer) -> {
            final Matrix4f matrix = pose.pose();
            for (final float[] face : new float[][]{{-half, -half, half, -half}, {half, -half, half, half}, {half, half, -half, half},
                    {-half, half, -half, -half}})
                quad(consumer, matrix, face[0], face[1], face[2], face[3], 0.0F, height);
            flat(consumer, matrix, half, 0.0F);
            flat(consumer, matrix, half, height);
        });
        if (!state.displayFireAnimation)
            return;
        collector.submitCustomGeometry(poseStack, RenderTypes.entityFire(), (pose, consumer) -> {
            for (float bottom = 0.0F; bottom < height; bottom += FIRE_LAYER) {
                final float top = Math.min(height, bottom + FIRE_LAYER);
                quad(consumer, pose.pose(), -half, 0.0F, half, 0.0F, bottom, top);
                quad(consumer, pose.pose(), 0.0F, -half, 0.0F, half, bottom, top);
            }
        });
    }

    /// An upright quad from (x0, z0) to (x1, z1), between two heights.
    private static void quad(final VertexConsumer consumer, final Matrix4f pose, final float x0, final float z0, final float x1, final float z1,
            final float bottom, final float top) {
        consumer.addVertex(pose, x0, bottom, z0).setColor(-1);
        consumer.addVertex(pose, x1, bottom, z1).setColor(-1);
        consumer.addVertex(pose, x1, top, z1).setColor(-1);
        consumer.addVertex(pose, x0, top, z0).setColor(-1);
    }

    /// A level square `half` each way at a height.
    private static void flat(final VertexConsumer consumer, final Matrix4f pose, final float half, final float y) {
        consumer.addVertex(pose, -half, y, -half).setColor(-1);
        consumer.addVertex(pose, half, y, -half).setColor(-1);
        consumer.addVertex(pose, half, y, half).setColor(-1);
        consumer.addVertex(pose, -half, y, half).setColor(-1);
    }
}
