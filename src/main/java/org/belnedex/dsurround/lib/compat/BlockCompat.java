package org.belnedex.dsurround.lib.compat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block questions whose answer the game's own API gives differently across versions.
 */
public final class BlockCompat {

    private BlockCompat() {
    }

    /** Whether the block has a solid body, so the space below has a ceiling. */
    public static boolean isCeilingSolid(final BlockGetter level, final BlockPos pos, final BlockState state) {
        return !state.getCollisionShape(level, pos).isEmpty();
    }
}
