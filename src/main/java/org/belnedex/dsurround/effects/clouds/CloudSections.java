package org.belnedex.dsurround.effects.clouds;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The {@link CloudField} meshed into quads for the {@link CloudRenderer}, one square of {@link #SECTION} cells at a
 * time. Settled columns, and the part of a fading column that holds through its fade, go into the settled vertices;
 * the parts fading in or out go into the changing vertices.
 * <p>
 * A vertex is 24 bytes (position, uv, colour). The position is in blocks from the anchor cell's corner at the cloud
 * height. The uv holds the tick the column's fade began, counted from the {@link #epoch()}, and +1 for a part fading
 * in, -1 for one fading out, 0 for a settled one. The colour is the face's shade.
 */
public final class CloudSections {

    /** Cells along a section's side. */
    static final int SECTION = 16;

    private static final int VERTEX_BYTES = 24;

    /** Shades of the faces: top, bottom, the sides facing along x, the sides facing along z. */
    private static final float TOP = 1.0F;
    private static final float BOTTOM = 0.7F;
    private static final float SIDE_X = 0.9F;
    private static final float SIDE_Z = 0.8F;

    private ByteBuffer settled = vertexBuffer(1 << 16);
    private ByteBuffer changing = vertexBuffer(1 << 12);
    private int settledVertices;
    private int changingVertices;
    private int sections;
    private int anchorX;
    private int anchorZ;
    private long epoch;
    private int version;
    /** The field version last meshed; -1 before the first. */
    private int fieldVersion = -1;

    /** Meshes the field again when it changed since the last time. Returns whether it did. */
    public boolean update(final CloudField field) {
        if (field.version() == this.fieldVersion) return false;
        this.fieldVersion = field.version();
        this.anchorX = field.originX();
        this.anchorZ = field.originZ();
        this.epoch = field.tick();
        this.settled.clear();
        this.changing.clear();
        this.settledVertices = 0;
        this.changingVertices = 0;
        this.sections = 0;
        for (int sj = 0; sj < field.size(); sj += SECTION)
            for (int si = 0; si < field.size(); si += SECTION) {
                final int before = this.settledVertices + this.changingVertices;
                for (int j = sj; j < Math.min(sj + SECTION, field.size()); j++)
                    for (int i = si; i < Math.min(si + SECTION, field.size()); i++)
                        for (final CloudField.Layer layer : CloudField.Layer.values())
                            column(field, layer, i, j);
                if (this.settledVertices + this.changingVertices > before) this.sections++;
            }
        field.clearDirty();
        this.version++;
        return true;
    }

    /** Meshes one layer of a column: its settled part with the sides its neighbours leave open, then its fading parts. */
    private void column(final CloudField field, final CloudField.Layer layer, final int i, final int j) {
        final int base = field.settledBase(layer, i, j);
        final int top = field.settledTop(layer, i, j);
        if (top > base) {
            box(false, 0, 0, i, j, base, top, -1, -1);
            final float x0 = i * CloudField.CELL;
            final float x1 = x0 + CloudField.CELL;
            final float z0 = j * CloudField.CELL;
            final float z1 = z0 + CloudField.CELL;
            sides(field, layer, i - 1, j, base, top, x0, z1, x0, z0, SIDE_X);
            sides(field, layer, i + 1, j, base, top, x1, z0, x1, z1, SIDE_X);
            sides(field, layer, i, j - 1, base, top, x0, z0, x1, z0, SIDE_Z);
            sides(field, layer, i, j + 1, base, top, x1, z1, x0, z1, SIDE_Z);
        }
        if (!field.isFading(i, j)) return;
        final float since = field.changeTick(i, j) - this.epoch;
        // The new column fades in where it stands outside the settled part, the old one fades out likewise.
        outside(field.base(layer, i, j), field.top(layer, i, j), base, top, (from, to) -> box(true, since, 1.0F, i, j, from, to, base, top));
        outside(field.previousBase(layer, i, j), field.previousTop(layer, i, j), base, top,
                (from, to) -> box(true, since, -1.0F, i, j, from, to, base, top));
    }

    /** The sides of a settled part facing a neighbour, where the neighbour's settled part doesn't cover them. */
    private void sides(final CloudField field, final CloudField.Layer layer, final int ni, final int nj, final int base, final int top,
            final float ax, final float az, final float bx, final float bz, final float shade) {
        outside(base, top, field.settledBase(layer, ni, nj), field.settledTop(layer, ni, nj),
                (from, to) -> quad(false, 0, 0, ax, from, az, bx, from, bz, bx, to, bz, ax, to, az, shade));
    }

    /**
     * A box over a cell from {@code from} to {@code to}: its top and bottom, and for a fading part all four sides.
     * A settled part's sides are meshed against its neighbours instead. A top or bottom that meets the settled part
     * {@code heldBase..heldTop} of its own column stays inside the cloud and is left out.
     */
    private void box(final boolean fading, final float since, final float way, final int i, final int j, final int from, final int to,
            final int heldBase, final int heldTop) {
        final float x0 = i * CloudField.CELL;
        final float x1 = x0 + CloudField.CELL;
        final float z0 = j * CloudField.CELL;
        final float z1 = z0 + CloudField.CELL;
        final boolean held = heldTop > heldBase;
        if (!held || to != heldBase) quad(fading, since, way, x0, to, z0, x0, to, z1, x1, to, z1, x1, to, z0, TOP);
        if (!held || from != heldTop) quad(fading, since, way, x0, from, z0, x1, from, z0, x1, from, z1, x0, from, z1, BOTTOM);
        if (!fading) return;
        quad(true, since, way, x0, from, z1, x0, from, z0, x0, to, z0, x0, to, z1, SIDE_X);
        quad(true, since, way, x1, from, z0, x1, from, z1, x1, to, z1, x1, to, z0, SIDE_X);
        quad(true, since, way, x0, from, z0, x1, from, z0, x1, to, z0, x0, to, z0, SIDE_Z);
        quad(true, since, way, x1, from, z1, x0, from, z1, x0, to, z1, x1, to, z1, SIDE_Z);
    }

    private interface Span {
        void accept(int from, int to);
    }

    /** The parts of {@code from..to} outside {@code coverBase..coverTop}: below it and above it, or all of it. */
    private static void outside(final int from, final int to, final int coverBase, final int coverTop, final Span span) {
        if (to <= from) return;
        if (coverTop <= coverBase) {
            span.accept(from, to);
            return;
        }
        if (coverBase > from) span.accept(from, Math.min(to, coverBase));
        if (coverTop < to) span.accept(Math.max(from, coverTop), to);
    }

    private void quad(final boolean fading, final float since, final float way,
            final float x0, final float y0, final float z0, final float x1, final float y1, final float z1,
            final float x2, final float y2, final float z2, final float x3, final float y3, final float z3, final float shade) {
        if (fading) {
            this.changing = room(this.changing);
            this.changingVertices += 4;
        } else {
            this.settled = room(this.settled);
            this.settledVertices += 4;
        }
        final ByteBuffer out = fading ? this.changing : this.settled;
        final byte gray = (byte) Math.round(shade * 255.0F);
        vertex(out, x0, y0, z0, since, way, gray);
        vertex(out, x1, y1, z1, since, way, gray);
        vertex(out, x2, y2, z2, since, way, gray);
        vertex(out, x3, y3, z3, since, way, gray);
    }

    private static void vertex(final ByteBuffer out, final float x, final float y, final float z, final float u, final float v, final byte gray) {
        out.putFloat(x).putFloat(y).putFloat(z).putFloat(u).putFloat(v).put(gray).put(gray).put(gray).put((byte) 0xFF);
    }

    /** The buffer, or a copy twice its size when it has no room left for a quad. */
    private static ByteBuffer room(final ByteBuffer buffer) {
        if (buffer.remaining() >= 4 * VERTEX_BYTES) return buffer;
        final ByteBuffer grown = vertexBuffer(buffer.capacity() * 2);
        grown.put(buffer.flip());
        return grown;
    }

    private static ByteBuffer vertexBuffer(final int bytes) {
        return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
    }

    /** Drops the mesh; the next update meshes the field anew. */
    public void clear() {
        this.settled.clear();
        this.changing.clear();
        this.settledVertices = 0;
        this.changingVertices = 0;
        this.sections = 0;
        this.fieldVersion = -1;
        this.version++;
    }

    /** The sections holding cloud; 0 before the first mesh. */
    public int sections() {
        return this.sections;
    }

    /** The settled vertices, from position 0. */
    public ByteBuffer settled() {
        return this.settled.duplicate().position(0).limit(this.settledVertices * VERTEX_BYTES);
    }

    /** The changing vertices, from position 0. */
    public ByteBuffer changing() {
        return this.changing.duplicate().position(0).limit(this.changingVertices * VERTEX_BYTES);
    }

    public int settledVertices() {
        return this.settledVertices;
    }

    public int changingVertices() {
        return this.changingVertices;
    }

    /** Bumped on every mesh and clear. */
    public int version() {
        return this.version;
    }

    /** The cell the vertices are placed from: the field's corner cell when it was meshed. */
    public int anchorX() {
        return this.anchorX;
    }

    public int anchorZ() {
        return this.anchorZ;
    }

    /** The field tick the mesh was built at; the fade ticks in the uv count from it. */
    public long epoch() {
        return this.epoch;
    }
}
