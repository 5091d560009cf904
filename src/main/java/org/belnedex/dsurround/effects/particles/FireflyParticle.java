package org.belnedex.dsurround.effects.particles;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;

/**
 * Firefly lights.
 */
public final class FireflyParticle {

    /** The layer firefly glows are drawn in: translucent quads of the particle atlas. */
    public static final SingleQuadParticle.Layer LAYER = new SingleQuadParticle.Layer(true, TextureAtlas.LOCATION_PARTICLES, RenderPipelines.PARTICLE);

    private FireflyParticle() {
    }
}
