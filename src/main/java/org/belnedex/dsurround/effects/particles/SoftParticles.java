package org.belnedex.dsurround.effects.particles;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;

import org.belnedex.dsurround.effects.DepthCopy;

/**
 * Particles that fade out where they come near the world behind them, by the depth captured before they are drawn.
 */
public final class SoftParticles {

    /** The captured depth a soft pipeline reads; a soft pipeline adds it to its layouts. */
    public static final BindGroupLayout SOFT_DEPTH_LAYOUT = BindGroupLayout.builder()
            .withUniform("SoftDepthSampler", UniformType.COMBINED_IMAGE_SAMPLER)
            .build();

    /** The scene's depth as last captured. */
    private static final DepthCopy SCENE_DEPTH = new DepthCopy("Dynamic Surroundings scene depth");

    private SoftParticles() {
    }

    /**
     * Captures {@code target}'s depth as the scene depth the later passes read.
     *
     * @return Whether there was depth to capture.
     */
    public static boolean captureDepth(final RenderTarget target) {
        if (target.getDepthTexture() == null)
            return false;
        SCENE_DEPTH.copyFrom(target);
        return true;
    }

    /** Binds the captured scene depth as {@code DepthSampler}, read texel by texel. */
    public static void bindSceneDepth(final RenderPass pass) {
        pass.setUniform("DepthSampler", SCENE_DEPTH.view(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
    }

    /** Binds the captured scene depth as {@code SoftDepthSampler}, the sampler of {@link #SOFT_DEPTH_LAYOUT}. */
    public static void bindSoftDepth(final RenderPass pass) {
        pass.setUniform("SoftDepthSampler", SCENE_DEPTH.view(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
    }
}
