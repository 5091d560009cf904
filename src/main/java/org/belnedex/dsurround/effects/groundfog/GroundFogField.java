package org.belnedex.dsurround.effects.groundfog;

import java.util.Arrays;

import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;

/**
 * A square grid of ground columns centred on the camera: for each column the height of its ground, a smoothed
 * height, the mist's density and the light there. Columns are read from an {@link IGroundFogSource} when they enter
 * the grid or are marked changed, and kept otherwise.
 */
public final class GroundFogField {

    /** Columns on each side of the centre column. */
    static final int RADIUS = 16;
    /** Columns along a side of the grid: 33. */
    static final int SIZE = 2 * RADIUS + 1;

    // Each column is held in the slot given by its world x and z modulo the size, so a column keeps its slot while
    // the grid moves, and the column leaving the grid hands its slot to the one entering.
    private final int[] columnX = new int[SIZE * SIZE];
    private final int[] columnZ = new int[SIZE * SIZE];
    private final boolean[] stale = new boolean[SIZE * SIZE];
    private final int[] heights = new int[SIZE * SIZE];
    private final float[] densities = new float[SIZE * SIZE];
    private final int[] lights = new int[SIZE * SIZE];
    /** Smoothed heights by cell, row by row. */
    private final float[] smoothed = new float[SIZE * SIZE];

    /** The world column of cell (0, 0). */
    private int originX;
    private int originZ;
    /** Whether the slots hold columns; false until the first update and after a clear. */
    private boolean filled;
    /** The density every cell is forced to, or NaN. */
    private float forced = Float.NaN;
    private int version;
    private int foggyCells;
    private float peak;

    public GroundFogField() {
        Arrays.fill(this.stale, true);
    }

    /**
     * Centres the grid on the camera's column and reads the columns that entered it or changed. A forced value
     * replaces every column's density; NaN keeps the source's.
     */
    public void update(final IGroundFogSource source, final double camX, final double camZ, final float forced) {
        final int originX = Mth.floor(camX) - RADIUS;
        final int originZ = Mth.floor(camZ) - RADIUS;
        boolean changed = !this.filled || originX != this.originX || originZ != this.originZ
                || Float.compare(forced, this.forced) != 0;
        this.originX = originX;
        this.originZ = originZ;
        this.forced = forced;
        for (int j = 0; j < SIZE; j++) {
            for (int i = 0; i < SIZE; i++) {
                final int x = originX + i;
                final int z = originZ + j;
                final int slot = slot(x, z);
                if (this.filled && !this.stale[slot] && this.columnX[slot] == x && this.columnZ[slot] == z)
                    continue;
                final int ground = source.groundHeight(x, z);
                this.columnX[slot] = x;
                this.columnZ[slot] = z;
                this.heights[slot] = ground;
                this.densities[slot] = source.density(x, ground, z);
                this.lights[slot] = source.light(x, ground, z);
                this.stale[slot] = false;
                changed = true;
            }
        }
        this.filled = true;
        if (changed)
            refresh();
    }

    /** Smooths the heights over each cell's neighbours within the grid, counts the misty cells and finds the peak. */
    private void refresh() {
        this.foggyCells = 0;
        this.peak = 0.0F;
        for (int j = 0; j < SIZE; j++) {
            for (int i = 0; i < SIZE; i++) {
                float sum = 0.0F;
                int count = 0;
                for (int dj = Math.max(0, j - 1); dj <= Math.min(SIZE - 1, j + 1); dj++) {
                    for (int di = Math.max(0, i - 1); di <= Math.min(SIZE - 1, i + 1); di++) {
                        sum += height(di, dj);
                        count++;
                    }
                }
                this.smoothed[j * SIZE + i] = sum / count;
                final float density = density(i, j);
                if (density > 0.0F)
                    this.foggyCells++;
                this.peak = Math.max(this.peak, density);
            }
        }
        this.version++;
    }

    /** Marks a column to be read again. */
    public void columnChanged(final int x, final int z) {
        if (contains(x, z))
            this.stale[slot(x, z)] = true;
    }

    /** Marks the columns of a chunk to be read again. */
    public void chunkChanged(final int chunkX, final int chunkZ) {
        for (int z = 0; z < 16; z++)
            for (int x = 0; x < 16; x++)
                columnChanged(SectionPos.sectionToBlockCoord(chunkX, x), SectionPos.sectionToBlockCoord(chunkZ, z));
    }

    /** Marks the columns of a section whose ground lies in it, where the light is read, to be read again. */
    public void lightChanged(final int sectionX, final int sectionY, final int sectionZ) {
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                final int blockX = SectionPos.sectionToBlockCoord(sectionX, x);
                final int blockZ = SectionPos.sectionToBlockCoord(sectionZ, z);
                if (contains(blockX, blockZ) && SectionPos.blockToSectionCoord(this.heights[slot(blockX, blockZ)]) == sectionY)
                    this.stale[slot(blockX, blockZ)] = true;
            }
        }
    }

    /** Empties the field; the next update reads every column. */
    public void clear() {
        this.filled = false;
        Arrays.fill(this.stale, true);
        this.foggyCells = 0;
        this.peak = 0.0F;
        this.version++;
    }

    /** Whether the field holds no columns. */
    public boolean isIdle() {
        return !this.filled;
    }

    /** Whether no cell has mist, so there is nothing to draw. */
    public boolean isEmpty() {
        return this.foggyCells == 0;
    }

    /** Cells along a side of the grid. */
    public int size() {
        return SIZE;
    }

    /** Columns on each side of the centre column. */
    public int radius() {
        return RADIUS;
    }

    /** Changes whenever any cell's values or the grid's place change. */
    public int version() {
        return this.version;
    }

    /** The world x of the cells in column {@code i}. */
    public int cellX(final int i) {
        return this.originX + i;
    }

    /** The world z of the cells in row {@code j}. */
    public int cellZ(final int j) {
        return this.originZ + j;
    }

    /** The ground height of a cell. */
    public float height(final int i, final int j) {
        return this.heights[slot(cellX(i), cellZ(j))];
    }

    /** The ground height of a cell averaged with its neighbours. */
    public float smoothHeight(final int i, final int j) {
        return this.smoothed[j * SIZE + i];
    }

    /** The mist's density over a cell, 0..1. */
    public float density(final int i, final int j) {
        return Float.isNaN(this.forced) ? this.densities[slot(cellX(i), cellZ(j))] : this.forced;
    }

    /** The packed light coordinates over a cell. */
    public int light(final int i, final int j) {
        return this.lights[slot(cellX(i), cellZ(j))];
    }

    /** Cells with mist over them. */
    public int foggyCells() {
        return this.foggyCells;
    }

    /** The densest mist of any cell. */
    public float peak() {
        return this.peak;
    }

    private boolean contains(final int x, final int z) {
        return this.filled && x >= this.originX && x < this.originX + SIZE && z >= this.originZ && z < this.originZ + SIZE;
    }

    private static int slot(final int x, final int z) {
        return Math.floorMod(z, SIZE) * SIZE + Math.floorMod(x, SIZE);
    }
}
