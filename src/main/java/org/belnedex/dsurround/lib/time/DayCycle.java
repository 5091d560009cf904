package org.belnedex.dsurround.lib.time;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Where the day stands.
 */
public final class DayCycle {

    private DayCycle() {
    }

    /**
     * The sun's angle in degrees from noon, 0 to 360: 90 at sunset, 180 at midnight, 270 at sunrise. The position
     * is where it is asked for; the sun stands the same everywhere in a level.
     */
    public static float getCelestialAngle(final Level level, final Vec3 position) {
        // Day time 6000 is noon.
        return (float) Mth.frac((level.getDayTime() - 6000L) / 24_000.0) * 360F;
    }
}
