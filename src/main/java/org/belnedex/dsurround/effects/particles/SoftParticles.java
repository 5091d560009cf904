package org.belnedex.dsurround.effects.particles;

import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.UniformType;

/**
 * Particles that fade out where they come near the world behind them, by the depth captured before they are drawn.
 */
public final class SoftParticles {

    /** The captured depth a soft pipeline reads; a soft pipeline adds it to its layouts. */
    public static final BindGroupLayout SOFT_DEPTH_LAYOUT = BindGroupLayout.builder()
            .withUniform("SoftDepthSampler", UniformType.COMBINED_IMAGE_SAMPLER)
            .build();

    private SoftParticles() {
    }
}
