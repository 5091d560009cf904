package org.belnedex.dsurround.config.libraries;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/// Whether blocks, fluids and entity types are in a tag, as the level's tags say.
public interface ITagLibrary {

    boolean is(TagKey<Block> tag, BlockState state);

    boolean is(TagKey<Fluid> tag, FluidState state);

    boolean is(TagKey<EntityType<?>> tag, EntityType<?> type);
}
