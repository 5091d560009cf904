/*
 * Gathers the mod's shaders into one unmodifiable list, built once when the class initializes. Six
 * single shaders come first: four from SoftParticles, then AuroraRenderer's and PointLights'. Then
 * the members of eleven shader collections follow, flattened, from PrecipitationShaders through
 * SoftParticles.oitShaders(), keeping the order written here.
 */
package org.belnedex.dsurround.effects;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.belnedex.dsurround.effects.actors.ApparitionRenderer;
import org.belnedex.dsurround.effects.aurora.AuroraRenderer;
import org.belnedex.dsurround.effects.aurora.CinematicAuroraRenderer;
import org.belnedex.dsurround.effects.aurora.RealisticAuroraRenderer;
import org.belnedex.dsurround.effects.clouds.CloudRenderer;
import org.belnedex.dsurround.effects.frost.FrostRenderer;
import org.belnedex.dsurround.effects.groundfog.GroundFogVolume;
import org.belnedex.dsurround.effects.halo.HaloRenderer;
import org.belnedex.dsurround.effects.lightning.LightningRenderer;
import org.belnedex.dsurround.effects.particles.PointLights;
import org.belnedex.dsurround.effects.particles.SoftParticles;
import org.belnedex.dsurround.effects.precipitation.PrecipitationShaders;
import org.belnedex.dsurround.effects.rainbow.RainbowRenderer;

/**
 * All mod-owned shaders, in a fixed order.
 */
public final class ModShaders {

    /**
     * Stream.concat keeps the single shaders ahead of the collections, and flatMap expands each
     * collection where it stands in the list. A new shader goes in the first group if it is a
     * single value, or in the second if it is a collection.
     */
    public static final List<ModShader> SHADERS = Stream.concat(Stream.of(
            SoftParticles.SHADER,
            SoftParticles.PUFF_SHADER,
            SoftParticles.FLAME_SHADER,
            SoftParticles.EYE_FLAME_SHADER,
            AuroraRenderer.SHADER,
            PointLights.SHADER
    ), Stream.of(
            PrecipitationShaders.SHADERS,
            FrostRenderer.SHADERS,
            GroundFogVolume.SHADERS,
            RealisticAuroraRenderer.SHADERS,
            CinematicAuroraRenderer.SHADERS,
            RainbowRenderer.SHADERS,
            HaloRenderer.SHADERS,
            LightningRenderer.SHADERS,
            CloudRenderer.SHADERS,
            ApparitionRenderer.SHADERS,
            SoftParticles.oitShaders()
    ).flatMap(Collection::stream))
            .toList();

    /**
     * Only the static list is used, so the class has no instances.
     */
    private ModShaders() {
    }
}
