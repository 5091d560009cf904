package org.belnedex.dsurround.runtime.weather;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.lib.di.ContainerManager;

/**
 * How exposed a spot is to the open sky, and so to the wind and rain: 1 in the open, 0 with roofs over it and all
 * around it. The spot's own column weighs half; four columns two blocks away share the rest, so the edge of a
 * roof is partly exposed.
 */
public final class Shelter {

    private static final int[][] NEIGHBOURS = {{2, 0}, {-2, 0}, {0, 2}, {0, -2}};
    private static final float OWN_SHARE = 0.5F;

    private Shelter() {
    }

    public static float exposure(final Level level, final BlockPos pos) {
        final var tags = ContainerManager.resolve(ITagLibrary.class);
        float exposure = openToSky(level, pos, tags) ? OWN_SHARE : 0F;
        for (final var offset : NEIGHBOURS)
            if (openToSky(level, pos.offset(offset[0], 0, offset[1]), tags))
                exposure += (1F - OWN_SHARE) / NEIGHBOURS.length;
        return exposure;
    }

    /** Whether no roof lies above the spot. */
    private static boolean openToSky(final Level level, final BlockPos pos, final ITagLibrary tags) {
        final int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
        final var probe = pos.mutable();
        for (int y = pos.getY() + 1; y < top; y++) {
            probe.setY(y);
            if (Roofs.isRoof(level, probe, level.getBlockState(probe), tags))
                return false;
        }
        return true;
    }
}
