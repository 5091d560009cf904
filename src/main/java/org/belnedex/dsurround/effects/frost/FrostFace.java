package org.belnedex.dsurround.effects.frost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * One exposed side of one frosted block, carrying what a renderer needs to
 * draw it: the pane's plane and extents, how far it reaches into neighbouring
 * frost, its light and climate, and its current frost level.
 */
public final class FrostFace {

    // The block and the side this face belongs to.
    final int x;
    final int y;
    final int z;
    final Direction side;

    // The pane in world coordinates: its plane along the side's axis and its
    // extents across and up.
    final double plane;
    /**
     * u runs along the across axis (X for north/south sides, Z for east/west) in world units; v is
     * world height.
     */
    final double u0;
    final double u1;
    final float v0;
    final float v1;

    // The pane's extents grown into neighbouring frost.
    final double edgeU0;
    final double edgeU1;
    final float edgeV0;
    final float edgeV1;

    // Packed light of the cell in front of the face.
    final int light;

    // Sky light share (0..1) and temperature of the cell in front of the face.
    final float skyShare;
    final float temperature;

    float target;
    float shown;

    FrostFace(final int x, final int y, final int z, final Direction side, final double plane, final double u0, final double u1, final float v0, final float v1, final double edgeU0, final double edgeU1, final float edgeV0, final float edgeV1, final int light, final float skyShare, final float temperature) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.side = side;
        this.plane = plane;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
        this.edgeU0 = edgeU0;
        this.edgeU1 = edgeU1;
        this.edgeV0 = edgeV0;
        this.edgeV1 = edgeV1;
        this.light = light;
        this.skyShare = skyShare;
        this.temperature = temperature;
    }

    // Identity of the face: its block position combined with the side.
    long key() {
        // get2DDataValue adds 0..3 for the horizontal sides, so the four sides of one block get
        // different keys.
        return BlockPos.asLong(this.x, this.y, this.z) * 31L + this.side.get2DDataValue();
    }

    /**
     * The frost level currently shown on this face.
     */
    public float shown() {
        return this.shown;
    }

    // Sets both the target and the shown level at once, with no transition.
    public void show(final float level) {
        // Jumps straight to the level; target and shown end up equal.
        this.target = level;
        this.shown = level;
    }
}
