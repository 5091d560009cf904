package org.belnedex.dsurround.processing;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FogType;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.compat.IrisCompat;

/**
 * The overworld-sky checks shared by the sky-effect handlers.
 */
final class SkyEffects {

    private SkyEffects() {

    }

    /**
     * Whether a sky effect has to stand down.
     *
     * @return the reason to stand down, for the diagnostics readout, or null when it's all clear
     */
    @Nullable
    static String blocked(final boolean enabledByConfig, final boolean available, final Level level) {
        // Checks run in order, and the first one that fails is the reason shown.
        if (!enabledByConfig) {
            return "disabled";
        }
        if (!available) {
            return "shader unavailable or failed";
        }
        // A shader pack is checked here to stop the tick work, and again in visibility to stop
        // drawing.
        if (IrisCompat.isShaderPackInUse()) {
            return "shader pack in use";
        }
        // Only an overworld sky without a ceiling has a sky to draw in
        if (level.dimensionType().skybox() != DimensionType.Skybox.OVERWORLD || level.dimensionType().hasCeiling()) {
            return "no sky";
        }
        return null;
    }

    /**
     * How visible the sky effects are this frame.
     *
     * @param fogHandler Source of the sky fog distance.
     * @return The fraction the effects are drawn by, 0 to 1.
     */
    static float visibility(final Level level, final FogHandler fogHandler) {

        // No overworld sky, or the camera is inside a fluid
        if (level.dimensionType().skybox() != DimensionType.Skybox.OVERWORLD
                || GameUtils.getMC().gameRenderer.mainCamera().getFluidInCamera() != FogType.NONE) {
            return 0.0f;
        }

        // Shader packs draw their own sky
        if (IrisCompat.isShaderPackInUse()) {
            return 0.0f;
        }

        // Fade by how far the sky fog reaches compared with the render distance in blocks
        final float renderDistance = GameUtils.getMC().options.getEffectiveRenderDistance() * 16.0f;
        return AuroraHandler.fogVisibility(fogHandler.skyFogEnd(), renderDistance);
    }
}
