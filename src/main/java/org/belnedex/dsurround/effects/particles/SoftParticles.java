package org.belnedex.dsurround.effects.particles;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;

import java.util.Collection;
import java.util.List;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;

import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.effects.DepthCopy;
import org.belnedex.dsurround.effects.ModShader;
import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.lib.platform.FeatureConflict;

/**
 * Particles that fade out where they come near the world behind them, by the depth captured before they are drawn.
 */
public final class SoftParticles {

    /** The captured depth a soft pipeline reads; a soft pipeline adds it to its layouts. */
    public static final BindGroupLayout SOFT_DEPTH_LAYOUT = BindGroupLayout.builder()
            .withUniform("SoftDepthSampler", UniformType.COMBINED_IMAGE_SAMPLER)
            .build();

    /** The scene's depth as last captured. */
    private static final DepthCopy SCENE_DEPTH = new DepthCopy("dsurround scene depth");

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

    /** Flames that fade where they meet the world behind them. */
    public static final ModShader FLAME = soft("soft_flame", "soft flames", "flames will be drawn hard-edged");

    /** Mist and vapour puffs that fade where they meet the world behind them. */
    public static final ModShader PUFF_SHADER = soft("soft_puff", "soft mist", "mist will be drawn hard-edged");

    /** A translucent particle pipeline that reads the scene depth, so its quads fade where they meet the world. */
    private static ModShader soft(final String name, final String what, final String consequence) {
        return new ModShader(RenderPipeline.builder()
                .withLocation(Constants.asId("pipeline/" + name))
                .withVertexShader(Constants.asId("core/" + name))
                .withFragmentShader(Constants.asId("core/" + name))
                .withBindGroupLayout(BindGroupLayouts.GLOBALS)
                .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
                .withBindGroupLayout(BindGroupLayouts.PROJECTION)
                .withBindGroupLayout(BindGroupLayouts.FOG)
                .withBindGroupLayout(SOFT_DEPTH_LAYOUT)
                .withVertexBinding(0, DefaultVertexFormat.PARTICLE)
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .build(), what, consequence, Library.LOGGER);
    }

    /** The names the list of the mod's shaders knows them by; no eye-flame or transparency-sorted variant is built. */
    public static final ModShader SHADER = PUFF_SHADER;
    public static final ModShader FLAME_SHADER = FLAME;
    public static final ModShader EYE_FLAME_SHADER = FLAME;

    public static Collection<ModShader> oitShaders() {
        return List.of();
    }

    /** Mist and vapour puffs: translucent quads of the particle atlas, through the soft puff pipeline. */
    private static final SingleQuadParticle.Layer MIST = new SingleQuadParticle.Layer(true, TextureAtlas.LOCATION_PARTICLES, PUFF_SHADER.pipeline());
    /** Flames, sparks and embers: translucent quads of the particle atlas, through the soft flame pipeline. */
    private static final SingleQuadParticle.Layer FLAMES = new SingleQuadParticle.Layer(true, TextureAtlas.LOCATION_PARTICLES, FLAME.pipeline());

    /** The layer mist and vapour puffs are drawn in. */
    public static SingleQuadParticle.Layer mistLayer() {
        return MIST;
    }

    /** The layer flames, sparks and embers are drawn in. */
    public static SingleQuadParticle.Layer flameLayer() {
        return FLAMES;
    }

    /**
     * The pipeline to draw with: a soft one while its shader is usable and no mod with soft particles of its own is
     * installed, else the game's particle pipeline.
     */
    public static RenderPipeline choosePipeline(final RenderPipeline pipeline) {
        final ModShader soft = softShader(pipeline);
        return soft != null && (!soft.isUsable() || FeatureConflict.SOFT_PARTICLES.isBlocked()) ? RenderPipelines.PARTICLE : pipeline;
    }

    /** Binds the captured scene depth for a soft pipeline; other pipelines read nothing more. */
    public static void bind(final RenderPass pass, final RenderPipeline pipeline) {
        if (softShader(pipeline) != null)
            pass.setUniform("SoftDepthSampler", SCENE_DEPTH.view(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
    }

    /** Whether a layer is drawn after all the others: the soft layers are. */
    public static boolean drawsLast(final SingleQuadParticle.Layer layer) {
        return layer == MIST || layer == FLAMES;
    }

    /** The soft shader drawing through a pipeline, or null for any other pipeline. */
    private static ModShader softShader(final RenderPipeline pipeline) {
        if (pipeline == FLAME.pipeline())
            return FLAME;
        return pipeline == PUFF_SHADER.pipeline() ? PUFF_SHADER : null;
    }

    /** Binds the captured scene depth as {@code SoftDepthSampler}, the sampler of {@link #SOFT_DEPTH_LAYOUT}. */
    public static void bindSoftDepth(final RenderPass pass) {
        pass.setUniform("SoftDepthSampler", SCENE_DEPTH.view(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
    }
}
