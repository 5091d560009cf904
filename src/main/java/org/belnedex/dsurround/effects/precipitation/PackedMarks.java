package org.belnedex.dsurround.effects.precipitation;

/**
 * The records of a kind of mark (snow flecks, window streaks, damp spots) packed for drawing: {@link #RECORD}
 * floats a mark, positions relative to an anchor near the camera.
 * <p>
 * The records are packed again only once they have been declared stale with {@link #invalidate()}; a reader holds
 * the monitor of this object while it reads the count, the anchor and the records, so they come from one packing.
 */
public final class PackedMarks {

    /** The floats of one mark's record. */
    static final int RECORD = 12;

    /** The marks packed. */
    int count;
    /** The point the positions are relative to. */
    double anchorX;
    double anchorY;
    double anchorZ;
    /** The records, {@link #RECORD} floats each. */
    float[] data = new float[0];
    /** Grows with every packing, so a reader can tell whether it has the records already. */
    long version;

    private boolean stale = true;

    /** What the records are packed from. */
    public interface Source {
        /** The marks there are. */
        int count();

        /** Writes the record of mark {@code i} into {@code r} from {@code at}, positions relative to the anchor. */
        void pack(int i, float[] r, int at, double anchorX, double anchorY, double anchorZ);
    }

    /** Packs the marks of {@code source} around {@code (x, y, z)} when they have been declared stale. */
    synchronized void packIfStale(final Source source, final double x, final double y, final double z) {
        if (!this.stale)
            return;
        final int marks = source.count();
        if (this.data.length < marks * RECORD)
            this.data = new float[marks * RECORD];
        for (int i = 0; i < marks; i++)
            source.pack(i, this.data, i * RECORD, x, y, z);
        this.count = marks;
        this.anchorX = x;
        this.anchorY = y;
        this.anchorZ = z;
        this.version++;
        this.stale = false;
    }

    /** Declares that the records no longer match their marks, so the next request packs them again. */
    synchronized void invalidate() {
        this.stale = true;
    }
}
