package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.particle.SingleQuadParticle;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.effects.RenderTimer;

/**
 * The draw time of each of the mod's own particle layers in the particle pass.
 */
public final class ParticleLayerTimers {

    public static final RenderTimer MIST = new RenderTimer("Mist particles");
    public static final RenderTimer FLAMES = new RenderTimer("Flame particles");
    public static final RenderTimer EYE_FLAMES = new RenderTimer("Eye flame particles");
    public static final RenderTimer FIREFLIES = new RenderTimer("Firefly particles");

    private ParticleLayerTimers() {
    }

    /** The timer of a layer, or null for a layer that isn't the mod's. */
    public static @Nullable RenderTimer of(final SingleQuadParticle.Layer layer) {
        if (layer == SoftParticles.mistLayer())
            return MIST;
        if (layer == SoftParticles.flameLayer())
            return FLAMES;
        return layer == FireflyParticle.LAYER ? FIREFLIES : null;
    }
}
