// Stand-in for the game's LightningBoltRenderer: vanilla's bolt, a jagged line from the bolt's foot up into the sky, each
// segment two crossed quads, submitted as lightning geometry.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LightningBoltRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LightningBolt;

import org.joml.Matrix4f;

public class LightningBoltRenderer extends EntityRenderer<LightningBolt, LightningBoltRenderState> {
    private static final int SEGMENTS = 8;
    private static final float SEGMENT_HEIGHT = 16.0F;
    /// How far each segment may wander sideways, either way.
    private static final float WANDER = 2.0F;
    private static final float HALF_WIDTH = 0.2F;

    @Override
    public LightningBoltRenderState createRenderState() {
        return new LightningBoltRenderState();
    }

    @Override
    public void extractRenderState(final LightningBolt entity, final LightningBoltRenderState state, final float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.seed = entity.seed;
    }

    public void submit(final LightningBoltRenderState state, final PoseStack poseStack, final SubmitNodeCollector collector, final CameraRenderState camera) {
        // Only one jagged strand of two crossed quads per segment is drawn here, unlike the game,
        // which draws several widening layers of four-sided segments, with forking branches, each
        // layer from the same seed.
        collector.submitCustomGeometry(poseStack, RenderTypes.lightning(), (pose, consumer) -> {
            final RandomSource random = RandomSource.create(state.seed);
            float x = 0.0F;
            float z = 0.0F;
            for (int i = 0; i < SEGMENTS; i++) {
                final float nextX = x + (random.nextFloat() * 2.0F - 1.0F) * WANDER;
                final float nextZ = z + (random.nextFloat() * 2.0F - 1.0F) * WANDER;
                final float bottom = i * SEGMENT_HEIGHT;
                final float top = bottom + SEGMENT_HEIGHT;
                quad(consumer, pose.pose(), x, bottom, z, nextX, top, nextZ, HALF_WIDTH, 0.0F);
                quad(consumer, pose.pose(), x, bottom, z, nextX, top, nextZ, 0.0F, HALF_WIDTH);
                x = nextX;
                z = nextZ;
            }
        });
    }

    private static void quad(final VertexConsumer consumer, final Matrix4f pose, final float x0, final float y0, final float z0, final float x1,
            final float y1, final float z1, final float dx, final float dz) {
        consumer.addVertex(pose, x0 - dx, y0, z0 - dz).setColor(0.45F, 0.45F, 0.5F, 0.3F);
        consumer.addVertex(pose, x0 + dx, y0, z0 + dz).setColor(0.45F, 0.45F, 0.5F, 0.3F);
        consumer.addVertex(pose, x1 + dx, y1, z1 + dz).setColor(0.45F, 0.45F, 0.5F, 0.3F);
        consumer.addVertex(pose, x1 - dx, y1, z1 - dz).setColor(0.45F, 0.45F, 0.5F, 0.3F);
    }
}
