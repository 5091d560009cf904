package org.belnedex.dsurround.effects.clouds;

import java.util.Arrays;

import net.minecraft.util.Mth;

import org.belnedex.dsurround.runtime.weather.CloudCover;

/**
 * A camera-centered square of cloud columns. Each cell holds one low layer (a contiguous run from base to top,
 * in {@link #STEP}-block steps) and an optional thin high layer of wisps. Cells near the camera are re-sampled on
 * every turn cycle, cells farther out only on one of {@link #FAR_TURNS} cycles, and a changed column keeps its
 * previous layers for {@link #FADE_TICKS} ticks so it can fade between them.
 */
public final class CloudField {

    /** Horizontal size of one cell. */
    public static final int CELL = 12;

    /** Cloud thickness comes in layers of this many blocks: a cloud climbs a staircase. */
    public static final int STEP = 4;

    /** Base height of the wisps. */
    public static final int HIGH = 80;

    /** The wisps are always this thick. */
    public static final int HIGH_THICKNESS = 1;

    /** Noise scale of the low layer, per cell. */
    static final double LOW_SCALE = 1.0 / 7.0;

    /** Cirrus noise scale against cell scale. Cirrus is streaky: coherent along the wind, finer across it. */
    static final double STREAK_LENGTH = 1.0 / (CELL * 2.0);
    static final double STREAK_WIDTH = 1.0 / 3.0;

    /** A layer holds a little harder than it forms, so its edge does not flicker. */
    static final float HOLD = 0.04f;

    static final float HOLD_STEPS = 0.2f;

    /** Ticks a changed column fades over. */
    public static final int FADE_TICKS = 20;

    /** Cells of the near band around the camera, in each direction - re-sampled on every turn cycle. */
    static final int NEAR_CELLS = 24;

    /** Cells beyond the near band are re-sampled on one of this many turn cycles. */
    static final int FAR_TURNS = 3;

    /** Change tick of a slot's first draw: it never counts as fading and is always due. */
    private static final int LONG_AGO = Integer.MIN_VALUE;

    /** Base drop from which a cloud's underside may go ragged. */
    private static final float RAGGED_FROM = 8.0f;

    private static final float RAGGED_SHARE = 0.2f;

    /**
     * A thin cloud whose core is below {@link #TUCK_CORE} has its base tucked up a step; a cloud of at least
     * {@link #SAG_STEPS} steps whose core is above {@link #SAG_CORE} sags a step below its base.
     */
    static final float TUCK_CORE = 0.2f;
    static final int SAG_STEPS = 4;
    static final float SAG_CORE = 0.85f;

    /** Shape flags of a low column's base. */
    private static final int RAGGED = 1, SAG = 2, TUCK = 4;

    /** Seeds that keep the noise fields apart from one another. */
    private static final long LOW_SEED = 0x6C6F77L;
    private static final long DETAIL_SEED = 0x7461L;
    private static final long RAGGED_SEED = 0x726167L;
    private static final long HIGH_SEED = 0x63697272L;
    private static final long TURN_SEED = 0x7475726EL;

    /**
     * Supplies the cover for one cell, and whether that cover is known for the cell or only an estimate.
     */
    @FunctionalInterface
    public interface Cover {
        CloudCover at(int cellX, int cellZ);

        /**
         * A plain cover is always known, so slots drawn from it are never marked estimated.
         */
        default boolean isKnown(int cellX, int cellZ) {
            return true;
        }
    }

    public enum Layer {
        /** Low, thick cloud. */
        LOW,
        /** The wisps - high and thin. */
        HIGH
    }

    /**
     * A radius of -1 never matches, so the first update always resizes.
     */
    private int radius = -1;
    private int size;
    private int originX;
    private int originZ;

    /**
     * Layer base and layer top (both block heights) per cell. base == top is no cloud. A column is one contiguous
     * layer from base to top.
     */
    private int[] lowBase = new int[0];
    private int[] lowTop = new int[0];
    /** How many {@link #STEP}s thick the low layer is. */
    private int[] lowSteps = new int[0];
    /** Which shapes changed the column's base - see {@link #RAGGED}, {@link #SAG}, {@link #TUCK}. */
    private int[] lowShape = new int[0];
    private int[] highBase = new int[0];
    private int[] highTop = new int[0];

    /** The layers each slot presented before they last changed. */
    private int[] prevLowBase = new int[0];
    private int[] prevLowTop = new int[0];
    private int[] prevHighBase = new int[0];
    private int[] prevHighTop = new int[0];

    /** (int)tick of each slot's last change, or {@link #LONG_AGO} after its first draw. */
    private int[] changeTick = new int[0];

    /** The current tick and the one of the previous update. */
    private long tick;
    private long lastTick = Long.MIN_VALUE;

    /** Slots that have been drawn. */
    private boolean[] known = new boolean[0];
    /** Slots drawn from a cover that was only an estimate for the cell; re-sampled as soon as it is known. */
    private boolean[] estimated = new boolean[0];
    /** Slots whose column changed or whose fade ended since the last {@link #clearDirty()}. */
    private boolean[] dirty = new boolean[0];
    /** Bumped on every resize and clear. */
    private int generation;

    /** Each slot's turn hash, set when the slot is first drawn and carried along as the field moves. */
    private int[] turnHash = new int[0];
    /**
     * These are scratch buffers for shifted() and are swapped with the arrays they shift. They
     * must stay the same size as the field.
     */
    private int[] spare = new int[0];
    private boolean[] spareFlags = new boolean[0];

    private int version;
    private boolean empty = true;

    // result of the last sampled column, read back by update()
    private int nextSteps, nextShape, nextLowBase, nextLowTop;
    private int nextHighBase, nextHighTop;

    /**
     * Brings the field up to date with one cover over all cells, re-sampling every due cell.
     *
     * @param centerX the camera cell
     * @param centerZ the camera cell
     * @param radius  radius of the region, in cells
     * @param time    noise time
     * @param streakX wind direction, X part
     * @param streakZ wind direction, Z part
     * @return true if any of the columns changed
     */
    public boolean update(final CloudCover cover, final int centerX, final int centerZ, final int radius,
            final double time, final float streakX, final float streakZ) {
        // advance a full fade window per call so every column is due
        final long next = lastTick == Long.MIN_VALUE ? 0 : tick + FADE_TICKS;
        return this.update((cellX, cellZ) -> cover, centerX, centerZ, radius, time, streakX, streakZ, next, 0, 1);
    }

    /** Same as {@link #update(Cover, int, int, int, double, float, float, long, int, int)} with one cover for all cells. */
    public boolean update(final CloudCover cover, final int centerX, final int centerZ, final int radius,
            final double time, final float streakX, final float streakZ, final long tick, final int turn,
            final int turns) {
        return this.update((cellX, cellZ) -> cover, centerX, centerZ, radius, time, streakX, streakZ, tick, turn, turns);
    }

    /**
     * Brings the field up to date for one tick. Cells drawn for the first time, and cells whose cover became known,
     * are sampled at once. Other cells are sampled only when their fade has ended and it is their turn: cells within
     * {@link #NEAR_CELLS} of the camera on their turn of {@code turns}, the rest on their turn of
     * {@code turns * FAR_TURNS}.
     *
     * @param turn  the current turn
     * @param turns turns per cycle
     * @return true if any of the columns changed
     */
    public boolean update(final Cover covers, final int centerX, final int centerZ, final int radius,
            final double time, final float streakX, final float streakZ, final long tick, final int turn,
            final int turns) {
        // on the first update, treat the previous tick as the one just before
        this.lastTick = this.lastTick == Long.MIN_VALUE ? tick - 1 : this.tick;
        this.tick = tick;
        boolean changed = false;
        if (radius != this.radius) {
            this.resize(radius);
            changed = true;
        }
        final int ox = centerX - radius;
        final int oz = centerZ - radius;
        if (ox != this.originX || oz != this.originZ) {
            this.moveTo(ox, oz);
            changed = true;
        }
        final int farTurns = turns * FAR_TURNS;
        // Far cells use turns * FAR_TURNS turns. The block index floorDiv(tick, turns) mod
        // FAR_TURNS chooses which third of them is live. With turns 4, tick 9 and turn 1, farTurn
        // is 1 + 4 * (2 mod 3) = 9, so a far cell is due when its hash mod 12 is 9.
        final int farTurn = farTurns <= 1 ? 0 : turn + turns * Math.floorMod(Math.floorDiv(tick, turns), FAR_TURNS);
        final float length = Mth.sqrt(streakX * streakX + streakZ * streakZ);
        // With no wind, the streaks run along X instead of dividing by zero.
        final float alongX = length > 0 ? streakX / length : 1;
        final float alongZ = length > 0 ? streakZ / length : 0;
        for (int j = 0, z = this.originZ; j < this.size; j++, z++) {
            final int fromCameraZ = Math.abs(j - radius);
            for (int i = 0, x = this.originX; i < this.size; i++, x++) {
                final int slot = i + j * this.size;
                final boolean known = this.known[slot];
                // a slot drawn from an estimate is re-sampled as soon as its cover is known
                final boolean nowKnown = known && this.estimated[slot] && covers.isKnown(x, z);
                if (!known) {
                    // a slot drawn for the first time is always sampled
                    this.turnHash[slot] = turnHash(x, z);
                } else if (!nowKnown) {
                    // The fade end is checked before the due test, so a slot whose fade closes is
                    // marked even when it is not its turn.
                    changed |= this.fadeEnds(slot, tick);
                    // The distance from the camera cell is the larger of the X and Z offsets, so
                    // the near band is a square.
                    final int ring = Math.max(Math.abs(i - radius), fromCameraZ);
                    if (ring > NEAR_CELLS ? !this.isDue(slot, tick, farTurn, farTurns) : !this.isDue(slot, tick, turn, turns))
                        continue;
                }

                final CloudCover cover = covers.at(x, z);
                // hysteresis only holds against a previous measured column, not an estimated one
                final boolean hold = known && !this.estimated[slot];
                // highColumn reads nextLowTop, so the low column has to be sampled first.
                this.lowColumn(slot, x, z, cover, hold, time);
                this.highColumn(slot, x, z, cover, hold, time, alongX, alongZ);
                changed |= this.keep(slot, known, tick);
                // This is recorded after sampling, so the next update re-samples the slot once its
                // cover is known.
                this.estimated[slot] = !covers.isKnown(x, z);
            }
        }
        if (changed) {
            this.version++;
            // The empty flag is only recomputed on a change. A finished fade counts as a change,
            // so a slot that faded out to nothing is released here.
            this.empty = this.noneLeft();
        }
        return changed;
    }

    // marks a slot whose fade window ended between the previous tick and this one
    private boolean fadeEnds(final int slot, final long tick) {
        final long since = tick - this.changeTick[slot], sinceLast = this.lastTick - this.changeTick[slot];
        // This is true only on the one update where the slot's fade window closes, so the slot is
        // redrawn once without its old layers. LONG_AGO makes both differences huge, so a slot
        // that never changed never fires.
        if (since >= FADE_TICKS && sinceLast < FADE_TICKS) {
            this.dirty[slot] = true;
            return true;
        }
        return false;
    }

    private boolean isDue(final int slot, final long tick, final int turn, final int turns) {
        if (tick - this.changeTick[slot] < FADE_TICKS) return false;
        // The unsigned remainder keeps a negative hash in [0, turns).
        return turns <= 1 || Integer.remainderUnsigned(this.turnHash[slot], turns) == turn;
    }

    // the low layer: thickness from how deep in the cloud the cell is, base shaped by tuck, sag or ragged bottom
    private void lowColumn(final int slot, final int cellX, final int cellZ, final CloudCover cover,
            final boolean hold, final double time) {
        this.nextSteps = 0;
        this.nextShape = 0;
        this.nextLowBase = 0;
        this.nextLowTop = 0;

        // With no coverage the column stays 0..0, which means no low cloud.
        if (cover.coverage() <= 0) return;

        final float lowFrom = 1 - cover.coverage();
        final boolean was = hold && this.lowSteps[slot] > 0;

        final float rank = CloudNoise.rank(CloudNoise.layered(cellX * LOW_SCALE, cellZ * LOW_SCALE, time, LOW_SEED));
        // An existing cloud holds until the rank drops HOLD below the threshold. With coverage
        // 0.6, a new cloud needs a rank of at least 0.4, but an existing one holds down to 0.36.
        if (rank < (was ? lowFrom - HOLD : lowFrom)) return;

        // Core says how deep in the cover the cell sits. With coverage 0.6 and rank 0.7, core is
        // (0.7 - 0.4) / 0.6 = 0.5.
        final float core = cover.coverage() >= 1 ? 1 : Mth.clamp((rank - lowFrom) / cover.coverage(), 0, 1);

        // finer noise varies the thickness within the cover's range
        final float detail = CloudNoise.value(cellX * 0.6, cellZ * 0.6, time * 2, DETAIL_SEED);
        final float span = cover.maxThickness() - cover.minThickness();
        float thickness = cover.minThickness() + span * (float) Math.pow(core, 1.3) * (0.7f + 0.6f * detail);
        // The clamp keeps the thickness inside the cover's range whatever the detail noise
        // returns.
        thickness = Mth.clamp(thickness, cover.minThickness(), cover.maxThickness());

        final float wanted = thickness / STEP;
        final int held = this.lowSteps[slot];
        // A held thickness survives until the wanted steps move 0.7 away from it. With a thickness
        // of 10 blocks, wanted is 2.5: a held 2 stays at 2, while a first draw rounds up to 3.
        final int steps = was && Math.abs(wanted - held) < 0.7f ? held : Math.max(1, Math.round(wanted));
        // The base is the drop rounded to whole steps and taken below zero. A baseDrop of 6 gives
        // round(1.5) = 2, so the base is -8.
        final int base = -Math.round(cover.baseDrop() / (float) STEP) * STEP;
        final int top = base + steps * STEP;

        // a deep base drop may go ragged; otherwise a thin core tucks the base up and a thick core sags it down
        final int wasShape = was ? this.lowShape[slot] : 0;
        int shape = 0;
        if (cover.baseDrop() >= RAGGED_FROM) {
            final float lowerFrom = 0.8f - (was && (wasShape & RAGGED) != 0 ? HOLD : 0);
            if (CloudNoise.value(cellX * 0.8, cellZ * 0.8, time * 3, RAGGED_SEED) > lowerFrom) shape = RAGGED;
        } else {
            final float tuckFrom = TUCK_CORE + (was && (wasShape & TUCK) != 0 ? HOLD : 0);
            if (core < tuckFrom) shape = TUCK;
            else if (steps >= SAG_STEPS) {
                final float sagFrom = SAG_CORE - (was && (wasShape & SAG) != 0 ? HOLD : 0);
                if (core > sagFrom) shape = SAG;
            }
        }
        // A tuck raises the base one step and a sag or ragged bottom lowers it one step. The top
        // stays put, so a tuck thins the column and the others thicken it.
        final int b = switch (shape) {
            case TUCK -> base + STEP;
            case 0 -> base;
            default -> base - STEP;
        };
        this.nextSteps = steps;
        this.nextShape = shape;
        this.nextLowBase = b;
        // A tucked one-step column would end up with base == top, which means no cloud, so its top
        // is pushed up one step. With base -8 and one step, the column becomes -4 to 0.
        this.nextLowTop = shape == TUCK ? Math.max(top, b + STEP) : top;
    }

    // the wisps: streaked along the wind, and only where the low layer stays below them
    private void highColumn(final int slot, final int cellX, final int cellZ, final CloudCover cover,
            final boolean hold, final double time, final float alongX, final float alongZ) {
        this.nextHighBase = 0;
        this.nextHighTop = 0;

        // With no cirrus the wisps stay 0..0, which means no high layer.
        if (cover.cirrus() <= 0) return;

        final float highFrom = 1 - cover.cirrus();
        final boolean was = hold && this.highTop[slot] > this.highBase[slot];
        // This turns the cell into the wind's frame. The along axis gets the coarse scale and the
        // across axis the fine one, so the wisps stretch downwind.
        final double along = cellX * alongX + cellZ * alongZ;
        final double across = -cellX * alongZ + cellZ * alongX;
        final float rank = CloudNoise.rank(CloudNoise.layered(
                along * STREAK_LENGTH, across * STREAK_WIDTH, time * 0.5, HIGH_SEED));
        if (rank < (was ? highFrom - HOLD : highFrom)) return;

        if (this.nextLowTop >= HIGH) return; // there is no open sky left above the cloud here

        this.nextHighBase = HIGH;
        this.nextHighTop = HIGH + HIGH_THICKNESS;
    }

    private boolean keep(final int slot, final boolean known, final long tick) {
        final int b = this.nextLowBase, t = this.nextLowTop;
        final int hb = this.nextHighBase, ht = this.nextHighTop;
        final boolean differs = this.lowBase[slot] != b || this.lowTop[slot] != t
                || this.highBase[slot] != hb || this.highTop[slot] != ht;
        if (!known) {
            // first draw: nothing to fade from
            this.prevLowBase[slot] = b;
            this.prevLowTop[slot] = t;
            this.prevHighBase[slot] = hb;
            this.prevHighTop[slot] = ht;
            this.changeTick[slot] = LONG_AGO;
        } else if (differs) {
            this.prevLowBase[slot] = this.lowBase[slot];
            this.prevLowTop[slot] = this.lowTop[slot];
            this.prevHighBase[slot] = this.highBase[slot];
            this.prevHighTop[slot] = this.highTop[slot];
            this.changeTick[slot] = (int) tick;
        }
        // A first draw is marked dirty even when it matches the zeroed arrays, so every new slot
        // gets drawn.
        if (differs || !known) this.dirty[slot] = true;

        this.lowBase[slot] = b;
        this.lowTop[slot] = t;
        this.lowSteps[slot] = this.nextSteps;
        this.lowShape[slot] = this.nextShape;
        this.highBase[slot] = hb;
        this.highTop[slot] = ht;
        this.known[slot] = true;
        return differs;
    }

    /**
     * The turn on which a cell is sampled: a fixed hash of the cell's coordinates.
     *
     * @param turns turns per cycle
     * @return the cell's turn, in [0, turns)
     */
    static int turnOf(final int cellX, final int cellZ, final int turns) {
        return turns <= 1 ? 0 : Integer.remainderUnsigned(turnHash(cellX, cellZ), turns);
    }

    private static int turnHash(final int cellX, final int cellZ) {
        // The hash depends only on the coordinates and the seed, so the hash stored at first draw
        // and turnOf agree for the same cell.
        long h = TURN_SEED ^ cellX * 0x9E3779B97F4A7C15L ^ cellZ * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (int) (h >>> 32);
    }

    private void resize(final int radius) {
        this.radius = radius;
        this.size = 2 * radius + 1;
        final int cells = this.size * this.size;
        this.lowBase = new int[cells];
        this.lowTop = new int[cells];
        this.lowSteps = new int[cells];
        this.lowShape = new int[cells];
        this.highBase = new int[cells];
        this.highTop = new int[cells];
        this.known = new boolean[cells];
        this.estimated = new boolean[cells];
        this.dirty = new boolean[cells];
        // The new arrays are all undrawn, so the next update samples every cell as a first draw.
        this.generation++;

        this.turnHash = new int[cells];
        this.prevLowBase = new int[cells];
        this.prevLowTop = new int[cells];
        this.prevHighBase = new int[cells];
        this.prevHighTop = new int[cells];
        this.changeTick = new int[cells];
        this.spare = new int[cells];
        this.spareFlags = new boolean[cells];
    }

    private void moveTo(final int newOriginX, final int newOriginZ) {
        final int dx = newOriginX - this.originX, dz = newOriginZ - this.originZ;
        this.originX = newOriginX;
        this.originZ = newOriginZ;

        this.lowBase = this.shifted(this.lowBase, dx, dz);
        this.lowTop = this.shifted(this.lowTop, dx, dz);
        this.lowSteps = this.shifted(this.lowSteps, dx, dz);
        this.lowShape = this.shifted(this.lowShape, dx, dz);

        this.highBase = this.shifted(this.highBase, dx, dz);
        this.highTop = this.shifted(this.highTop, dx, dz);

        this.turnHash = this.shifted(this.turnHash, dx, dz);
        this.prevLowBase = this.shifted(this.prevLowBase, dx, dz);
        this.prevLowTop = this.shifted(this.prevLowTop, dx, dz);
        this.prevHighBase = this.shifted(this.prevHighBase, dx, dz);
        this.prevHighTop = this.shifted(this.prevHighTop, dx, dz);
        this.changeTick = this.shifted(this.changeTick, dx, dz);
        this.known = this.shifted(this.known, dx, dz);
        this.estimated = this.shifted(this.estimated, dx, dz);
        this.dirty = this.shifted(this.dirty, dx, dz);
    }

    private boolean[] shifted(final boolean[] values, final int dx, final int dz) {
        // The scratch array receives the shifted values and the input becomes the next scratch, so
        // every result must be assigned back in place of its input. New slot i takes old slot i +
        // dx. Cells shifted in from outside come in as false, so they count as never drawn.
        final boolean[] moved = this.spareFlags;
        for (int j = 0; j < this.size; j++)
            for (int i = 0; i < this.size; i++) {
                final int oi = i + dx, oj = j + dz;
                moved[i + j * this.size] =
                        oi >= 0 && oj >= 0 && oi < this.size && oj < this.size && values[oi + oj * this.size];
            }
        this.spareFlags = values;
        return moved;
    }

    private int[] shifted(final int[] values, final int dx, final int dz) {
        // The int arrays share one scratch array the same way. Cells shifted in from outside read
        // 0.
        final int[] moved = this.spare;
        for (int j = 0; j < this.size; j++)
            for (int i = 0; i < this.size; i++) {
                final int oi = i + dx, oj = j + dz;
                moved[i + j * this.size] =
                        oi >= 0 && oj >= 0 && oi < this.size && oj < this.size ? values[oi + oj * this.size] : 0;
            }
        this.spare = values;
        return moved;
    }

    /**
     * Clears everything. The arrays stay allocated.
     */
    public void clear() {
        // changeTick and turnHash are left as they are. With known cleared, the next draw of each
        // slot rewrites both.
        Arrays.fill(this.lowBase, 0);
        Arrays.fill(this.lowTop, 0);
        Arrays.fill(this.lowSteps, 0);
        Arrays.fill(this.lowShape, 0);
        Arrays.fill(this.highBase, 0);
        Arrays.fill(this.highTop, 0);
        Arrays.fill(this.prevLowBase, 0);
        Arrays.fill(this.prevLowTop, 0);
        Arrays.fill(this.prevHighBase, 0);
        Arrays.fill(this.prevHighTop, 0);
        Arrays.fill(this.known, false);
        Arrays.fill(this.estimated, false);
        Arrays.fill(this.dirty, false);
        this.empty = true;
        this.generation++;
        this.version++;
    }

    public int size() {
        return this.size;
    }

    public int radius() {
        return this.radius;
    }

    public int originX() {
        return this.originX;
    }

    public int originZ() {
        return this.originZ;
    }

    public int generation() {
        return this.generation;
    }

    public boolean isDirty(final int i, final int j) {
        if (i < 0 || j < 0 || i >= this.size || j >= this.size) return false;
        return this.dirty[i + j * this.size];
    }

    /** Call once the dirty slots have been handled. */
    public void clearDirty() {
        Arrays.fill(this.dirty, false);
    }

    /** Bumped whenever the layout changes. */
    public int version() {
        return this.version;
    }

    /** True when no slot holds cloud or is still fading out of it. */
    public boolean isEmpty() {
        return this.empty;
    }

    // a slot still fading out of a layer counts as holding it
    private boolean noneLeft() {
        for (int c = 0; c < this.lowTop.length; c++) {
            if (this.lowTop[c] > this.lowBase[c] || this.highTop[c] > this.highBase[c]) return false;

            // A fading slot still shows its previous layers, so those count as cloud too.
            final boolean fading = this.tick - this.changeTick[c] < FADE_TICKS;
            if (fading && (this.prevLowTop[c] > this.prevLowBase[c] || this.prevHighTop[c] > this.prevHighBase[c]))
                return false;
        }
        return true;
    }

    public long tick() {
        return this.tick;
    }

    public boolean isFading(final int i, final int j) {
        if (i < 0 || j < 0 || i >= this.size || j >= this.size) return false;
        return this.tick - this.changeTick[i + j * this.size] < FADE_TICKS;
    }

    /** The (int) tick of the slot's last change, or LONG_AGO when it has not changed since its first draw. */
    public long changeTick(final int i, final int j) {
        return this.changeTick[i + j * this.size];
    }

    /** The layer a slot presented before its last change, or 0. */
    public int previousBase(final Layer layer, final int i, final int j) {
        if (i < 0 || j < 0 || i >= this.size || j >= this.size) return 0;
        return (layer == Layer.LOW ? this.prevLowBase : this.prevHighBase)[i + j * this.size];
    }

    public int previousTop(final Layer layer, final int i, final int j) {
        if (i < 0 || j < 0 || i >= this.size || j >= this.size) return 0;
        return (layer == Layer.LOW ? this.prevLowTop : this.prevHighTop)[i + j * this.size];
    }

    /**
     * The part of a column that holds through its fade: while fading, the larger of the old and new bases and the
     * smaller of the old and new tops; otherwise the column itself.
     */
    public int settledBase(final Layer layer, final int i, final int j) {
        final int base = this.base(layer, i, j);
        // This is the overlap of old and new. Old -8..4 and new -4..8 settle to -4..4. Layers that
        // do not overlap come out with base at or above top.
        return this.isFading(i, j) ? Math.max(base, this.previousBase(layer, i, j)) : base;
    }

    public int settledTop(final Layer layer, final int i, final int j) {
        final int top = this.top(layer, i, j);
        return this.isFading(i, j) ? Math.min(top, this.previousTop(layer, i, j)) : top;
    }

    public boolean has(final Layer layer, final int i, final int j) {
        return this.top(layer, i, j) > this.base(layer, i, j);
    }

    public int base(final Layer layer, final int i, final int j) {
        if (i < 0 || j < 0 || i >= this.size || j >= this.size) return 0;
        return (layer == Layer.LOW ? this.lowBase : this.highBase)[i + j * this.size];
    }

    public int top(final Layer layer, final int i, final int j) {
        if (i < 0 || j < 0 || i >= this.size || j >= this.size) return 0;
        return (layer == Layer.LOW ? this.lowTop : this.highTop)[i + j * this.size];
    }

    public int count(final Layer layer) {
        int n = 0;
        for (int j = 0; j < this.size; j++)
            for (int i = 0; i < this.size; i++)
                if (this.has(layer, i, j)) n++;
        return n;
    }

    /** The lowest base of any low layer in the field, or 0 when there is none. */
    public int lowestBase() {
        int lowest = Integer.MAX_VALUE;
        for (int c = 0; c < this.lowBase.length; c++)
            if (this.lowTop[c] > this.lowBase[c]) lowest = Math.min(lowest, this.lowBase[c]);
        // Only current low layers count. Layers still fading out are ignored.
        return lowest == Integer.MAX_VALUE ? 0 : lowest;
    }
}
