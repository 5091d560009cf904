/*
 * Answers each tag question by asking the block state, fluid state or entity type itself, and
 * keeps no state of its own.
 */
package org.belnedex.dsurround.config.libraries.impl;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

import org.belnedex.dsurround.config.libraries.ITagLibrary;

/// Answers from the tags the game bound when the player joined the level.
public final class TagLibrary implements ITagLibrary {

    @Override
    public boolean is(final TagKey<Block> tag, final BlockState state) {
        return state.is(tag);
    }

    @Override
    public boolean is(final TagKey<Fluid> tag, final FluidState state) {
        return state.is(tag);
    }

    /**
     * Entity types are checked by type rather than by entity, so every entity of one type gets the
     * same answer.
     */
    @Override
    public boolean is(final TagKey<EntityType<?>> tag, final EntityType<?> type) {
        return type.is(tag);
    }
}
