package org.belnedex.dsurround.runtime.weather;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.lib.compat.BlockCompat;
import org.belnedex.dsurround.tags.BlockEffectTags;

/**
 * Decides whether a block covers the space below it.
 */
public final class Roofs {

    /**
     * The smallest share of a block's area its collision shape must cover to count as a roof.
     */
    static final double MIN_FOOTPRINT = 0.5D;

    private Roofs() {
    }

    /**
     * Whether the block is a roof over the space below. Blocks tagged as not roofs aren't, unless they
     * are also tagged as open roofs.
     */
    public static boolean isRoof(final BlockGetter level, final BlockPos pos, final BlockState state, final ITagLibrary tags) {
        if (!coversBelow(level, pos, state))
            return false;

        // Untagged blocks are roofs. Tagged as not roofs, they are not, unless they are also
        // tagged as open roofs.
        return !tags.is(BlockEffectTags.NOT_ROOFS, state) || tags.is(BlockEffectTags.OPEN_ROOFS, state);
    }

    /**
     * Whether the block makes the space below inside. Unlike {@link #isRoof}, blocks tagged as open
     * roofs don't.
     */
    public static boolean makesInside(final BlockGetter level, final BlockPos pos, final BlockState state, final ITagLibrary tags) {
        // Either tag keeps the space below outside, even where isRoof says the block is a roof.
        return coversBelow(level, pos, state)
                && !tags.is(BlockEffectTags.NOT_ROOFS, state)
                && !tags.is(BlockEffectTags.OPEN_ROOFS, state);
    }

    /**
     * A solid ceiling whose collision footprint covers at least {@link #MIN_FOOTPRINT} of the block.
     */
    private static boolean coversBelow(final BlockGetter level, final BlockPos pos, final BlockState state) {
        if (!BlockCompat.isCeilingSolid(level, pos, state))
            return false;

        // This is the bounding box of the whole shape, so gaps inside it still count toward the
        // footprint.
        final var bounds = state.getCollisionShape(level, pos).bounds();
        // For example, a shape 1 wide and 0.5 deep gives 0.5 and passes, while 0.5 by 0.5 gives
        // 0.25 and fails.
        return bounds.getXsize() * bounds.getZsize() >= MIN_FOOTPRINT;
    }
}
