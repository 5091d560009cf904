// Stand-in for the game's DeltaTracker: how far the frame being drawn is into the current tick.
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick;

    public float getGameTimeDeltaPartialTick(final boolean runsNormally) {
        return this.partialTick;
    }

    /// Set by the host before a frame.
    public void setPartialTick(final float partialTick) {
        this.partialTick = partialTick;
    }
}
