// Stand-in for the game's FogRenderer: sets up each frame's fog, its colour and its distances, through the fog
// environment of open air, and notes it in the frame log as a [fog] line.
package net.minecraft.client.renderer.fog;

import com.mojang.renderpearl.api.commands.FrameLog;

import net.minecraft.client.multiplayer.ClientLevel;

public class FogRenderer {
    private final AtmosphericFogEnvironment atmospheric = new AtmosphericFogEnvironment();

    /// The frame's fog for a render distance in chunks.
    public void setupFog(final ClientLevel level, final int renderDistanceChunks, final float partialTick) {
        final float[] color = computeFogColor(level, partialTick);
        final FogData data = computeFogData(level, renderDistanceChunks, partialTick);
        FrameLog.note("[fog] start %.1f end %.1f sky end %.1f cloud end %.1f color %.3f %.3f %.3f".formatted(data.environmentalStart,
                data.environmentalEnd, data.skyEnd, data.cloudEnd, color[0], color[1], color[2]));
    }

    public float[] computeFogColor(final ClientLevel level, final float partialTick) {
        return this.atmospheric.getBaseColor(level, partialTick);
    }

    public FogData computeFogData(final ClientLevel level, final int renderDistanceChunks, final float partialTick) {
        final FogData data = new FogData();
        data.renderDistanceEnd = renderDistanceChunks * 16.0F;
        this.atmospheric.setupFog(data, level, partialTick);
        return data;
    }
}
