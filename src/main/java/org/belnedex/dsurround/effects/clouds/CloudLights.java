package org.belnedex.dsurround.effects.clouds;

import java.util.Arrays;

/** The point lights that light the clouds in a frame, up to eight: position, reach and power of each. */
public final class CloudLights {

    /** The lights the cloud shader takes. */
    private static final int MAX = 8;

    private final float[] x = new float[MAX];
    private final float[] y = new float[MAX];
    private final float[] z = new float[MAX];
    private final float[] reach = new float[MAX];
    private final float[] power = new float[MAX];
    private int count;

    /** Offers a frame's lights, for example lightning in the clouds. */
    @FunctionalInterface
    public interface Source {
        void offer(CloudLights lights, float partialTick, double camX, double camY, double camZ);
    }

    /** Drops the last frame's lights. */
    public void clear() {
        this.count = 0;
        Arrays.fill(this.power, 0.0F);
    }

    /** Adds a light at a place from the camera, with its reach in blocks and its power; past the eighth, lights are dropped. */
    public void add(final float x, final float y, final float z, final float reach, final float power) {
        if (this.count == MAX)
            return;
        this.x[this.count] = x;
        this.y[this.count] = y;
        this.z[this.count] = z;
        this.reach[this.count] = reach;
        this.power[this.count] = power;
        this.count++;
    }

    public int count() {
        return this.count;
    }

    /** A light's power; 0 for a slot without a light. */
    public float power(final int light) {
        return this.power[light];
    }

    public float x(final int light) {
        return this.x[light];
    }

    public float y(final int light) {
        return this.y[light];
    }

    public float z(final int light) {
        return this.z[light];
    }

    public float reach(final int light) {
        return this.reach[light];
    }
}
