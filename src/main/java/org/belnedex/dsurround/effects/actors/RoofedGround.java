package org.belnedex.dsurround.effects.actors;

import java.util.function.IntPredicate;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.lib.GameUtils;

/**
 * A vertical search for a suitable height near a given one.
 */
final class RoofedGround {

    /**
     * How far below the starting height the search reaches.
     */
    static final int BELOW = 48;

    /**
     * How far above the starting height the search reaches.
     */
    static final int ABOVE = 12;

    private RoofedGround() {}

    /**
     * The nearest suitable height to the one asked for, within the bounds: up to
     * ABOVE blocks up and BELOW blocks down, checking upward first at each distance.
     */
    @Nullable
    static Integer nearest(final int near, final int lowest, final int highest, final IntPredicate suits) {
        // The search runs 48 steps down but only 12 up. For a start of 64 the order is 64, 65, 63,
        // 66, 62, up to 76, then only downward to 16.
        for (var d = 0; d <= BELOW; d++) {
            final var up = near + d;
            final var down = near - d;
            if (d <= ABOVE && up >= lowest && up <= highest && suits.test(up))
                return up;
            if (d > 0 && down >= lowest && down <= highest && suits.test(down))
                return down;
        }
        // Null when no height within the bounds suits.
        return null;
    }

    /**
     * Somewhere near the player, or near sea level if there is no player.
     */
    @Nullable
    static Integer nearPlayer(final Level level, final IntPredicate suits) {
        // The floor of the player's feet Y.
        return near(level, GameUtils.getPlayer().map(p -> (int) Math.floor(p.getY())).orElse(level.getSeaLevel()), suits);
    }

    /**
     * Somewhere near the given height, within the level's logical height.
     */
    @Nullable
    static Integer near(final Level level, final int near, final IntPredicate suits) {
        // One block above the floor up to two below the top of the logical height. For example, a
        // floor of -64 and a logical height of 384 give -63 to 318.
        return nearest(near, level.getMinY() + 1, level.getMinY() + level.dimensionType().logicalHeight() - 2, suits);
    }

}
