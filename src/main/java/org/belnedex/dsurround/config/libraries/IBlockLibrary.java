/*
 * Declares one lookup, from a block state to the block information configured for it.
 */
package org.belnedex.dsurround.config.libraries;

import net.minecraft.world.level.block.state.BlockState;

import org.belnedex.dsurround.config.block.BlockInfo;

/// The block configuration.
public interface IBlockLibrary {

    BlockInfo getBlockInfo(BlockState state);
}
