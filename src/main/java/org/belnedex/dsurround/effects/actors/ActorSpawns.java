package org.belnedex.dsurround.effects.actors;

import net.minecraft.util.Mth;

import org.belnedex.dsurround.config.ActorKind;
import org.belnedex.dsurround.lib.random.Mixers;
import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * Where ambient encounters occur in the world, and who is there: the timed-cell model shared by
 * every actor kind.
 * <p>
 * The world is tiled into {@value #CELL_BLOCKS}-block columns, and time into
 * {@value #SLOT_TICKS}-tick slots. A plan is a pure function of the world seed, the cell, the slot
 * and the kind, so every client of the world computes the same one.
 * <p>
 * Large odd constants multiply the cell coordinates and strata before they are mixed, so that
 * neighbouring cells and slots do not share a seed.
 */
public final class ActorSpawns {

    /**
     * Width of one column in blocks.
     */
    public static final int CELL_BLOCKS = 128;

    /**
     * The length of a slot: one minute.
     */
    public static final int SLOT_TICKS = 1200;

    /**
     * Odd multipliers, one per input. Multiplying by an odd number is invertible on longs, so
     * distinct inputs stay distinct before mixing.
     */
    private static final long CELL_X_SALT = 25214903917L;
    private static final long CELL_Z_SALT = 2685821657736338717L;
    private static final long SLOT_SALT = 7146057691288625177L;
    private static final long KIND_SALT = -7031135171492799847L;
    private static final long INDEX_SALT = -3335678366873096957L;

    /**
     * One actor of a pass.
     *
     * @param kind      what to spawn
     * @param index     nth actor of the kind in its column, zero-indexed
     * @param key       stable identity of this actor across clients, ticks and renders
     * @param startTick when it appears
     * @param x         world position
     * @param z         world position
     * @param roll      a value in [0, 1) that every client of the world agrees on for this actor
     * @param seed      seeds whatever else the actor needs per instance
     */
    public record Plan(ActorKind kind, int index, long key, long startTick, double x, double z, float roll,
            long seed) {
    }

    private ActorSpawns() {
    }

    /**
     * The lone or first actor of a kind in the cell; index zero keeps the plain key.
     */
    public static Plan plan(long worldSeed, int cellX, int cellZ, long slot, ActorKind kind) {
        return plan(worldSeed, cellX, cellZ, slot, kind, 0);
    }

    /**
     * The pass of a kind in a cell during a slot, or one of several in the same column.
     */
    public static Plan plan(long worldSeed, int cellX, int cellZ, long slot, ActorKind kind, int index) {
        // The key leaves out the world seed, so it repeats across worlds; the seed enters only
        // through the generator.
        final long key = key(cellX, cellZ, slot, kind, index);
        final var random = Randomizer.create(Mixers.splitMix64(worldSeed ^ key));

        // Draw order is fixed: start, x, z, roll, seed; reordering the draws changes every plan.
        // Slot 3 starts somewhere in ticks 3600 to 4799.
        final long startTick = slot * SLOT_TICKS + random.nextInt(SLOT_TICKS);
        // Always inside the cell: cellX -2 gives x in [-256, -128).
        final double x = cellX * (double) CELL_BLOCKS + random.nextDouble() * CELL_BLOCKS;
        final double z = cellZ * (double) CELL_BLOCKS + random.nextDouble() * CELL_BLOCKS;
        final float roll = random.nextFloat();

        return new Plan(kind, index, key, startTick, x, z, roll, random.nextLong());
    }

    /**
     * The identity of an actor within a world, derived from its cell, slot, kind and index.
     */
    static long key(final int cellX, final int cellZ, final long slot, final ActorKind kind, final int index) {
        final long key = key(cellX, cellZ, slot, kind);

        // A column can have more than one of a kind, so the nth belongs to its identity. Zero
        // leaves the key unchanged.
        return index == 0 ? key : Mixers.splitMix64(key ^ (index * INDEX_SALT));
    }

    /**
     * Each stratum is folded into the next, with slot and kind innermost. The kind enters by
     * ordinal, so reordering ActorKind changes every key.
     */
    static long key(final int cellX, final int cellZ, final long slot, final ActorKind kind) {
        return Mixers.splitMix64((cellX * CELL_X_SALT)
                ^ Mixers.splitMix64((cellZ * CELL_Z_SALT) ^ Mixers.splitMix64((slot * SLOT_SALT) ^ (kind.ordinal() * KIND_SALT))));
    }

    /**
     * Flooring first keeps negatives right: -0.5 floors to -1 and lies in cell -1, not 0.
     */
    public static int cellOf(final double coordinate) {
        return Math.floorDiv(Mth.floor(coordinate), CELL_BLOCKS);
    }

    /**
     * Tick 2399 is slot 1; tick 2400 begins slot 2.
     */
    public static long slotOf(final long gameTime) {
        return Math.floorDiv(gameTime, SLOT_TICKS);
    }
}
