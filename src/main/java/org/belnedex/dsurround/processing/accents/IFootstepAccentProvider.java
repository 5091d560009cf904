package org.belnedex.dsurround.processing.accents;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

/// Adds its sounds to a step.
interface IFootstepAccentProvider {

    /// Whether the configuration has this accent on.
    boolean isEnabled();

    /// Adds the accents of the entity's step on the block at `pos`.
    void collect(LivingEntity entity, BlockPos pos, BlockState state, boolean isWaterLogged, StepAccents acoustics);
}
