package org.belnedex.dsurround.runtime.weather;

import net.minecraft.util.Mth;

import org.belnedex.dsurround.lib.random.Mixers;
import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * The wind aloft that carries the clouds: a steady speed along a heading that each day picks anew, mostly from
 * the west. The drift is the distance it has carried things since the world began, continuous across days.
 */
public final class UpperWind {

    /** Blocks the upper wind carries things per tick. */
    static final double SPEED = 0.03D;
    /** How far a day's heading may stray each way from due east, in radians. */
    static final float VEER = Mth.PI / 4F;
    static final long DAY_TICKS = 24_000L;

    private static final long HEADING_SALT = 0x1B87_3593_CC9E_2D51L;

    /** The drift at the start of {@link #day}, which later calls add to. */
    private long day = Long.MIN_VALUE;
    private double dayX;
    private double dayZ;

    /** The day a game tick falls on. */
    public static long dayOf(final long gameTime) {
        return Math.floorDiv(gameTime, DAY_TICKS);
    }

    /** The day's heading in radians, from +x toward +z. */
    public static float heading(final long day) {
        return (Randomizer.create(Mixers.splitMix64(day ^ HEADING_SALT)).nextFloat() * 2F - 1F) * VEER;
    }

    /** Writes the drift at a (partial) game time into `out` as x, z. */
    public void drift(final double gameTime, final double[] out) {
        final long today = dayOf((long) Math.floor(gameTime));
        if (today != this.day) {
            // Following days add theirs up; any other jump sums the whole way from day 0.
            long from = today > this.day && this.day != Long.MIN_VALUE ? this.day : 0L;
            if (from == 0L)
                this.dayX = this.dayZ = 0D;
            for (; from < today; from++) {
                final float heading = heading(from);
                this.dayX += Mth.cos(heading) * SPEED * DAY_TICKS;
                this.dayZ += Mth.sin(heading) * SPEED * DAY_TICKS;
            }
            this.day = today;
        }
        final float heading = heading(today);
        final double since = gameTime - today * DAY_TICKS;
        out[0] = this.dayX + Mth.cos(heading) * SPEED * since;
        out[1] = this.dayZ + Mth.sin(heading) * SPEED * since;
    }
}
