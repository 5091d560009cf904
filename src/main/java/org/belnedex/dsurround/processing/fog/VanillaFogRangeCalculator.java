package org.belnedex.dsurround.processing.fog;

import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.NotNull;
import org.belnedex.dsurround.Configuration;

/**
 * A fog range calculator that leaves the game's fog as it is; the calculators that change the fog build on it.
 */
public class VanillaFogRangeCalculator {

    protected final String name;
    protected final Configuration.FogOptions fogOptions;

    protected VanillaFogRangeCalculator(final String name, final Configuration.FogOptions fogOptions) {
        this.name = name;
        this.fogOptions = fogOptions;
    }

    /** Whether the calculator has a say in the fog. */
    public boolean enabled() {
        return true;
    }

    /** The fog for this frame, worked out from the fog given. */
    public @NotNull FogData render(@NotNull final FogData data, final float renderDistanceBlocks, final float partialTick) {
        return data;
    }

    /** Called once a client tick while the player is in a level. */
    public void tick() {
    }

    /** Called when the player has left the level. */
    public void disconnect() {
    }

    /**
     * Pulls the fog in toward the camera: its end closes in to {@code 1 - intensity} of the render distance, and its
     * start moves toward {@code minStart} by the intensity. The sky and cloud ends close in the same way, to
     * {@code 1 - intensity} of where they were. No distance is pushed further out than it was.
     */
    protected FogData thicken(final FogData data, final float renderDistanceBlocks, final float intensity, final float minStart) {
        final float t = Mth.clamp(intensity, 0.0F, 1.0F);
        // For example, intensity 0.85 over a render distance of 128 ends the fog at 19.2 blocks.
        final float end = Math.min(data.environmentalEnd, Math.max(minStart, renderDistanceBlocks * (1.0F - t)));
        data.environmentalStart = Math.min(data.environmentalStart, Math.min(Mth.lerp(t, data.environmentalStart, minStart), end));
        data.environmentalEnd = end;
        data.skyEnd = Math.min(data.skyEnd, Math.max(minStart, data.skyEnd * (1.0F - t)));
        data.cloudEnd = Math.min(data.cloudEnd, Math.max(minStart, data.cloudEnd * (1.0F - t)));
        return data;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
