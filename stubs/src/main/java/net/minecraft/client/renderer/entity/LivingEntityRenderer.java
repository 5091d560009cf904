// Stand-in for the game's LivingEntityRenderer: adds a living entity's rotations, pose and scale to its state.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer extends EntityRenderer<LivingEntity, LivingEntityRenderState> {

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public void extractRenderState(final LivingEntity entity, final LivingEntityRenderState state, final float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Rotations here ignore partialTick and the head's turn, unlike the game, which
        // interpolates body yaw and pitch and sets yRot from the head's turn against the body.
        state.bodyRot = entity.getYRot();
        state.yRot = 0.0F;
        state.xRot = entity.getXRot();
        state.pose = entity.getPose();
        state.scale = entity.getScale();
    }
}
