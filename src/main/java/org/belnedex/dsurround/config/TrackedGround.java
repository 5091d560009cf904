package org.belnedex.dsurround.config;

/**
 * The surface kinds that leave tracks, and the appearance of each.
 */
public enum TrackedGround {
    /**
     * Colours are 0xRRGGBB with no alpha byte. Only SNOW and MUD show on soft ground.
     */
    SNOW(0xF4F8FF, 6, 300, true),
    MUD(0x3D2B1F, 10, 600, true),
    SAND(0xD9C58F, 6, 400, false),
    RED_SAND(0xB5622A, 6, 400, false),
    SOUL_SAND(0x3E2F27, 8, 400, false),
    WATER(0x1F2A33, 6, 120, false);

    private final int color;
    private final int steps;
    /**
     * Held as a float, although every constant passes a whole number.
     */
    private final float life;
    private final boolean showsOnSoftGround;

    TrackedGround(final int color, final int steps, final float life, final boolean showsOnSoftGround) {
        this.color = color;
        this.steps = steps;
        this.life = life;
        this.showsOnSoftGround = showsOnSoftGround;
    }

    public int color() {
        return this.color;
    }

    public int steps() {
        return this.steps;
    }

    public float life() {
        return this.life;
    }

    /**
     * Whether tracks of this kind show on soft ground.
     */
    public boolean showsOnSoftGround() {
        return this.showsOnSoftGround;
    }
}
