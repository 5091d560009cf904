package org.belnedex.dsurround.runtime.weather;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.lib.random.IRandomizer;

/**
 * Picks the spots around the camera where rain sounds play, and the volume and pitch they play at. All world reads
 * go through {@link Columns}.
 */
public final class RainSoundSpots {

    /** The number of columns tried before giving up. */
    public static final int TRIES = 4;

    /** How far above or below the camera a spot may be. */
    public static final int REACH_Y = 10;

    /** The volume and pitch of a spot out in the open. */
    public static final float OPEN_VOLUME = 0.2f;

    public static final float OPEN_PITCH = 1.0f;

    /** The volume and pitch of a spot above a sheltered camera. */
    public static final float ABOVE_VOLUME = 0.1f;

    public static final float ABOVE_PITCH = 0.5f;

    /**
     * The class holds only static methods and the Columns view.
     */
    private RainSoundSpots() {}

    /**
     * The world reads spot-finding needs.
     */
    public interface Columns {

        /**
         * The motion-blocking heightmap's height at a column.
         */
        int heightmapY(int x, int z);

        /**
         * Whether it rains at a position.
         */
        boolean rains(int x, int y, int z);

        /** The level's lowest build height. */
        int minY();

        static Columns of(ClientLevel level) {
            // One mutable position is shared by every rains call, so a Columns instance must not
            // be used from two threads at once.
            final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            return new Columns() {
                @Override
                public int heightmapY(int x, int z) {
                    return level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
                }

                @Override
                public boolean rains(int x, int y, int z) {
                    return level.getPrecipitationAt(pos.set(x, y, z)) == Biome.Precipitation.RAIN;
                }

                @Override
                public int minY() {
                    return level.getMinY();
                }
            };
        }
    }

    /**
     * A found spot: the block the rain lands on, and whether it is above a sheltered camera.
     */
    public record Spot(BlockPos landing, boolean above) {}

    /**
     * The distance from the camera for a roll in [0, 1): the radius times the roll squared, which favours spots close
     * to the camera.
     */
    public static double distance(double roll, int radius) {
        // With radius 16, a roll of 0.5 gives 4. Half of all rolls land within a quarter of the
        // radius.
        return radius * roll * roll;
    }

    /**
     * Tries up to {@link #TRIES} random columns around the camera for one where rain lands within
     * {@link #REACH_Y} of the camera. Returns null when none is found.
     */
    @Nullable
    public static Spot find(Columns columns, BlockPos camera, int radius, IRandomizer random) {
        for (int i = 0; i < TRIES; i++) {
            final double distance = distance(random.nextDouble(), radius);
            final double angle = random.nextDouble() * Math.PI * 2.0;

            // Offset from the centre of the camera's block
            final int x = (int) Math.floor(camera.getX() + 0.5 + Math.cos(angle) * distance);
            final int z = (int) Math.floor(camera.getZ() + 0.5 + Math.sin(angle) * distance);

            // The motion-blocking height is one above the topmost blocking block.
            final int y = columns.heightmapY(x, z);

            // A height at minY means an empty column. The rain lookup comes last, so it runs only
            // for columns within reach.
            if (y <= columns.minY() || y > camera.getY() + REACH_Y || y < camera.getY() - REACH_Y || !columns.rains(x, y, z)) {
                continue;
            }

            // One below the heightmap is the block the rain strikes.
            final BlockPos landing = new BlockPos(x, y - 1, z);

            return new Spot(landing, isAbove(columns, camera, landing.getY()));
        }

        // Null means all TRIES columns were rejected, and the caller plays nothing this time.
        return null;
    }

    /**
     * Whether a landing height is above the camera while the camera itself is under cover.
     */
    public static boolean isAbove(Columns columns, BlockPos camera, int landingY) {
        // The landing must be more than one block above the camera's block, and something must
        // block the camera's own column overhead.
        return landingY > camera.getY() + 1 && columns.heightmapY(camera.getX(), camera.getZ()) > camera.getY();
    }

    /**
     * Rescales a volume given for one kind of spot ({@code cameAbove}) to the other ({@code above}).
     */
    public static float volume(boolean above, boolean cameAbove, float volume) {
        // A volume of 0.2 given for an open spot scales by 1 and becomes 0.1 above. The divisors
        // are non-zero constants.
        final float scale = volume / (cameAbove ? ABOVE_VOLUME : OPEN_VOLUME);
        final float target = above ? ABOVE_VOLUME : OPEN_VOLUME;
        return scale * target;
    }

    /**
     * Rescales a pitch given for one kind of spot ({@code cameAbove}) to the other ({@code above}).
     */
    public static float pitch(boolean above, boolean cameAbove, float pitch) {
        // A pitch of 1.0 given for an open spot becomes 0.5 above.
        final float scale = pitch / (cameAbove ? ABOVE_PITCH : OPEN_PITCH);
        final float target = above ? ABOVE_PITCH : OPEN_PITCH;
        return scale * target;
    }
}
