// Stand-in for the game's Heightmap: the kinds of column top a level can be asked for.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {

    private Heightmap() {
    }

    public enum Types {
        // Any block but air.
        WORLD_SURFACE(state -> !state.isAir()),
        // Blocks that stop movement, and fluids.
        MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty());

        private final Predicate<BlockState> opaque;

        Types(final Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        /**
         * Which states count as the top of a column.
         */
        public Predicate<BlockState> isOpaque() {
            return this.opaque;
        }
    }
}
