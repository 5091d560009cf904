// Stand-in for the game's light coordinates: a position's block and sky light packed into one int, block light in
// bits 4-7 and sky light in bits 20-23, as the lightmap is sampled.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public final class LightCoordsUtil {

    private LightCoordsUtil() {
    }

    public static int getLightCoords(final Level level, final BlockPos pos) {
        return level.getBrightness(LightLayer.BLOCK, pos) << 4 | level.getBrightness(LightLayer.SKY, pos) << 20;
    }
}
