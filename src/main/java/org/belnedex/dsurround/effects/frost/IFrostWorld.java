package org.belnedex.dsurround.effects.frost;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What frost reads from the level: its blocks, which of them frost, the sky and light at a position, and the
 * temperature there.
 */
public interface IFrostWorld {

    BlockGetter blocks();

    /** Whether frost forms on the block. */
    boolean frosts(BlockState state);

    /** Whether nothing above the position hides the sky. */
    boolean seesSky(BlockPos pos);

    /** The sky light at the position, 0..15. */
    int skyLight(BlockPos pos);

    /** The packed light coordinates at the position. */
    int packedLight(BlockPos pos);

    /** The temperature at the position. */
    float temperature(BlockPos pos);
}
