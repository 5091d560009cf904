/*
 * Draws the realistic aurora each frame. render() skips the frame when alpha is not positive or a
 * shader is unavailable, times the work, and runs draw() through the main shader wrapper. draw()
 * picks the screen or a reduced copy from the quality scale, then builds and uploads the uniform
 * block for that target's height. It then runs an additive full-screen pass that samples a lazily
 * built noise texture. On a reduced target, a second additive pass composites the result onto the
 * screen. The pipelines, uniform block, reduced target and noise texture are static and shared
 * across frames.
 */
package org.belnedex.dsurround.effects.aurora;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.BlendFactor;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.belnedex.dsurround.config.AuroraQuality;
import org.belnedex.dsurround.effects.FrameBlock;
import org.belnedex.dsurround.effects.LevelProjection;
import org.belnedex.dsurround.effects.ModShader;
import org.belnedex.dsurround.effects.NoiseTexture;
import org.belnedex.dsurround.effects.RenderTimer;
import org.belnedex.dsurround.effects.ScreenPasses;
import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.profiling.RealisticAuroraSamples;

/**
 * The realistic aurora: one additive full-screen pass, drawn at reduced resolution and
 * composited onto the main target when the quality setting asks for it.
 */
public final class RealisticAuroraRenderer {
    /**
     * Each name appears twice, once in a layout declaration and once in a setUniform call, so the
     * two uses must stay identical.
     */
    private static final String INFO = "RealisticAuroraInfo";
    private static final String NOISE_SAMPLER = "NoiseSampler";
    private static final String AURORA_SAMPLER = "AuroraSampler";

    /**
     * The main pass binds the frame block and the noise sampler.
     */
    private static final BindGroupLayout INFO_LAYOUT = BindGroupLayout.builder()
            .withUniform(INFO, UniformType.UNIFORM_BUFFER)
            .withUniform(NOISE_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
            .build();

    /**
     * The composite pass needs only the reduced aurora image.
     */
    private static final BindGroupLayout COMPOSITE_LAYOUT = BindGroupLayout.builder()
            .withUniform(AURORA_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
            .build();

    /**
     * Transparent black, so additive drawing on the reduced target starts from zero rather than
     * from last frame.
     */
    private static final Vector4f CLEAR = new Vector4f(0f, 0f, 0f, 0f);
    /**
     * Sized to RealisticAuroraFrame.VECTORS, so each written frame fills it exactly.
     */
    private static final FrameBlock BLOCK = new FrameBlock("Dynamic Surroundings aurora (realistic) UBO", RealisticAuroraFrame.VECTORS);
    /**
     * ONE/ONE blending adds source to destination, so aurora light can only brighten what is
     * already there.
     */
    private static final BlendFunction ADD = new BlendFunction(BlendFactor.ONE, BlendFactor.ONE);

    private static final RenderPipeline PIPELINE =
            ScreenPasses.pipeline("pipeline/aurora_realistic", "core/aurora_realistic", "core/aurora_realistic")
                    .withBindGroupLayout(INFO_LAYOUT)
                    .withColorTargetState(new ColorTargetState(ADD))
                    .build();

    /**
     * Also additive, so the reduced image adds onto the screen the same way the full-size pass
     * would.
     */
    private static final RenderPipeline COMPOSITE_PIPELINE =
            ScreenPasses.pipeline("pipeline/aurora_composite", "core/aurora_composite", "core/aurora_composite")
                    .withBindGroupLayout(COMPOSITE_LAYOUT)
                    .withColorTargetState(new ColorTargetState(ADD))
                    .build();

    public static final ModShader SHADER = new ModShader(PIPELINE, "the realistic aurora", "realistic auroras will not be drawn", Library.LOGGER);
    public static final ModShader COMPOSITE = new ModShader(COMPOSITE_PIPELINE, "the realistic aurora", "realistic auroras will not be drawn", Library.LOGGER);
    /**
     * isAvailable() requires both shaders, even when the quality setting never uses the composite
     * pass.
     */
    public static final List<ModShader> SHADERS = List.of(SHADER, COMPOSITE);

    public static final RenderTimer RENDER_TIMER = new RenderTimer("Aurora (realistic)");

    public static final int NOISE_SIZE = 512;
    public static final float FINE_RAY = 0.7f;
    public static final float COARSE_RAY = 2.3f;
    public static final float HAIR_RAY = 0.35f;
    public static final float SWAY_CELL = 8.05f;
    public static final float FIELD_CELL = 3f;

    /**
     * Stays null until the first draw, then is reused for every later frame.
     */
    @Nullable
    private static DynamicTexture noise;
    /**
     * Holds the offscreen target used when the quality scale exceeds 1.
     */
    private static final ScreenPasses.Reduced REDUCED = new ScreenPasses.Reduced("Dynamic Surroundings aurora (realistic)");

    private RealisticAuroraRenderer() {
    }

    public static boolean isAvailable() {
        return SHADER.isAvailable() && COMPOSITE.isAvailable();
    }

    /**
     * Draws one frame additively over the main target. Nothing is drawn when {@code alpha}
     * is not positive or the shaders are unavailable.
     */
    public static void render(
            RealisticAurora aurora,
            RealisticAurora.Moment moment,
            RealisticAuroraMotion motion,
            AuroraQuality quality,
            float shadow, float washout, float alpha, Matrix4f viewMatrix,
            float time) {

        // Returns before the timer starts, so skipped frames add no timing.
        if (alpha <= 0f || !isAvailable()) {
            return;
        }

        RENDER_TIMER.begin();
        // The finally block ends the timer even if drawing throws.
        try {
            SHADER.run(() -> draw(aurora, moment, motion, quality, shadow, washout, alpha, viewMatrix, time), () -> {
            });
        } finally {
            RENDER_TIMER.end();
        }
    }

    private static void draw(RealisticAurora aurora, RealisticAurora.Moment moment, RealisticAuroraMotion motion,
                             AuroraQuality quality, float shadow, float washout, float alpha, Matrix4f viewMatrix,
                             float time) {
        final RenderTarget screen = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        // A scale of 1 draws straight to the screen and skips both the clear and the composite.
        final boolean fast = quality.scale() > 1;
        final RenderTarget target = fast ? REDUCED.of(screen, quality.scale()) : screen;
        // target.height feeds the per-pixel angle, so it must be the height actually rendered, not
        // the screen's.
        final RealisticAuroraFrame frame = RealisticAuroraFrame.of(aurora, moment, motion, quality, shadow, washout, alpha, LevelProjection.get(), viewMatrix, time, target.height);
        // The block is written before the passes that read it.
        BLOCK.write(frame);
        // marchedShare() costs 1,152 matrix transforms, so it runs only while samples are
        // recorded.
        if (RealisticAuroraSamples.isRecording())
            RealisticAuroraSamples.drawn(aurora, moment, quality, alpha, target.width, target.height, frame.marchedShare());
        final GpuTextureView noiseView = noiseTexture().getTextureView();
        final GpuBuffer block = BLOCK.buffer();

        // A reduced target is cleared first, then composited onto the screen.
        ScreenPasses.draw(() -> "Dynamic Surroundings aurora (realistic)",
                target.getColorTextureView(), fast ? Optional.of(CLEAR) : Optional.empty(), PIPELINE, pass -> {
                    // The uniform name must match the name in INFO_LAYOUT.
                    pass.setUniform(INFO, block);
                    // Repeat wrapping lets noise coordinates beyond one tile wrap instead of
                    // smearing the edge texels.
                    pass.setUniform(NOISE_SAMPLER, noiseView, RenderSystem.getSamplerCache().getRepeat(FilterMode.LINEAR));
                });
        // The composite runs only on a reduced target. On the full screen, the first pass has
        // already drawn onto it.
        if (fast) {
            COMPOSITE.run(() -> ScreenPasses.draw(() -> "Dynamic Surroundings aurora (realistic) composite", screen.getColorTextureView(), Optional.empty(), COMPOSITE_PIPELINE, pass -> {
                // Clamp-to-edge keeps linear filtering at the border from blending in texels from
                // the opposite edge.
                pass.setUniform(AURORA_SAMPLER, target.getColorTextureView(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR));
            }), () -> {
            });
        }
    }

    private static DynamicTexture noiseTexture() {
        if (noise == null) {
            // Built once with a fixed seed, so every creation yields the same noise.
            noise = NoiseTexture.create(NOISE_SIZE, 0x7261797DL);
        }
        return noise;
    }
}
