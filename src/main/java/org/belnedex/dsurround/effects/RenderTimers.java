/*
 * Lists the mod's 27 render timers in one unmodifiable List.of, built once when the class
 * initializes. Some renderers give one timer, while others give several. PrecipitationShaders
 * gives seven, GroundFogVolume four, CloudRenderer two and ParticleLayerTimers four. The list
 * order is the order written here, so anything that walks it sees the timers in that order.
 */
package org.belnedex.dsurround.effects;

import java.util.List;

import org.belnedex.dsurround.effects.actors.ApparitionRenderer;
import org.belnedex.dsurround.effects.aurora.AuroraRenderer;
import org.belnedex.dsurround.effects.aurora.CinematicAuroraRenderer;
import org.belnedex.dsurround.effects.aurora.RealisticAuroraRenderer;
import org.belnedex.dsurround.effects.clouds.CloudRenderer;
import org.belnedex.dsurround.effects.frost.FrostRenderer;
import org.belnedex.dsurround.effects.groundfog.GroundFogVolume;
import org.belnedex.dsurround.effects.halo.HaloRenderer;
import org.belnedex.dsurround.effects.lightning.LightningRenderer;
import org.belnedex.dsurround.effects.particles.ParticleLayerTimers;
import org.belnedex.dsurround.effects.particles.PointLights;
import org.belnedex.dsurround.effects.particles.Streaks;
import org.belnedex.dsurround.effects.precipitation.PrecipitationShaders;
import org.belnedex.dsurround.effects.rainbow.RainbowRenderer;

/**
 * Holds only the static list.
 */
public final class RenderTimers {

    /**
     * List.of throws NullPointerException on a null element. So each referenced RENDER_TIMER or
     * other timer field must already be non-null when this list is built, or this class fails to
     * initialize. A timer missing from this list is still measured by its renderer, but it does
     * not appear to anything that walks ALL.
     */
    public static final List<RenderTimer> ALL = List.of(
            AuroraRenderer.RENDER_TIMER,
            RealisticAuroraRenderer.RENDER_TIMER,
            CinematicAuroraRenderer.RENDER_TIMER,
            RainbowRenderer.RENDER_TIMER,
            HaloRenderer.RENDER_TIMER,
            PrecipitationShaders.RENDER_TIMER,
            PrecipitationShaders.WAIT_TIMER,
            PrecipitationShaders.DAMP_SPOTS_TIMER,
            PrecipitationShaders.DROPS_TIMER,
            PrecipitationShaders.STREAKS_TIMER,
            PrecipitationShaders.GPU_DROPS_TIMER,
            PrecipitationShaders.GPU_DUST_TIMER,
            GroundFogVolume.RENDER_TIMER,
            GroundFogVolume.MARCH_TIMER,
            GroundFogVolume.SMOOTH_TIMER,
            GroundFogVolume.COMPOSITE_TIMER,
            FrostRenderer.RENDER_TIMER,
            LightningRenderer.RENDER_TIMER,
            CloudRenderer.RENDER_TIMER,
            CloudRenderer.FIELD_TIMER,
            PointLights.RENDER_TIMER,
            Streaks.RENDER_TIMER,
            ApparitionRenderer.RENDER_TIMER,
            ParticleLayerTimers.MIST,
            ParticleLayerTimers.FLAMES,
            ParticleLayerTimers.EYE_FLAMES,
            ParticleLayerTimers.FIREFLIES);

    /**
     * The class has no instances.
     */
    private RenderTimers() {
    }
}
