/*
 * Draws the cinematic aurora as a full-screen pass, either straight onto the main target or into a
 * reduced target that is then composited back. `render` returns early when alpha is not positive
 * or either shader is unavailable, times the work, and runs `draw` through the main shader. `draw`
 * writes the frame block for the chosen target's height, then draws the main pipeline with that
 * block and the noise texture. On the reduced path, a second pass adds the reduced image onto the
 * screen. The noise texture is built on first use and kept in a static field after that.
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

/// Owns the pipelines and UBO for the cinematic aurora and draws it, at reduced resolution with
/// a composite pass when the quality asks for it.
public final class CinematicAuroraRenderer {

	/**
	 * These names appear in both the bind group layouts and the `setUniform` calls, so each pair
	 * must stay identical.
	 */
	private static final String INFO = "CinematicAuroraInfo";
	private static final String NOISE_SAMPLER = "NoiseSampler";
	private static final String AURORA_SAMPLER = "AuroraSampler";
	private static final BindGroupLayout INFO_LAYOUT = BindGroupLayout.builder()
			.withUniform(INFO, UniformType.UNIFORM_BUFFER)
			.withUniform(NOISE_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
			.build();
	private static final BindGroupLayout COMPOSITE_LAYOUT = BindGroupLayout.builder()
			.withUniform(AURORA_SAMPLER, UniformType.COMBINED_IMAGE_SAMPLER)
			.build();
	/// A fully transparent reduced target, so the additive composite adds nothing where no
	/// aurora was drawn.
	private static final Vector4f CLEAR = new Vector4f(0.0F, 0.0F, 0.0F, 0.0F);
	/**
	 * The block holds CinematicAuroraFrame.VECTORS vec4s: 3 header vectors plus 5 arrays of
	 * MAX_RIBBONS, which gives 23 vec4s, or 92 floats, for 4 ribbons.
	 */
	private static final FrameBlock BLOCK =
			new FrameBlock("Dynamic Surroundings aurora (cinematic) UBO", CinematicAuroraFrame.VECTORS);
	/**
	 * ONE/ONE blending adds the source colour onto what the target already holds. Both passes use
	 * it.
	 */
	private static final BlendFunction ADD = new BlendFunction(BlendFactor.ONE, BlendFactor.ONE);
	private static final RenderPipeline PIPELINE = ScreenPasses.pipeline(
					"pipeline/aurora_cinematic", "core/aurora_cinematic", "core/aurora_cinematic")
			.withBindGroupLayout(INFO_LAYOUT)
			.withColorTargetState(new ColorTargetState(ADD))
			.build();
	private static final RenderPipeline COMPOSITE_PIPELINE = ScreenPasses.pipeline(
					"pipeline/aurora_cinematic_composite",
					"core/aurora_composite", "core/aurora_composite")
			.withBindGroupLayout(COMPOSITE_LAYOUT)
			.withColorTargetState(new ColorTargetState(ADD))
			.build();
	public static final ModShader SHADER = new ModShader(
			PIPELINE, "the cinematic aurora", "cinematic auroras will not be drawn", Library.LOGGER);
	public static final ModShader COMPOSITE = new ModShader(
			COMPOSITE_PIPELINE, "the cinematic aurora",
			"cinematic auroras will not be drawn", Library.LOGGER);
	public static final List<ModShader> SHADERS = List.of(SHADER, COMPOSITE);
	public static final RenderTimer RENDER_TIMER = new RenderTimer("Aurora (cinematic)");
	public static final int NOISE_SIZE = 512;
	public static final float FINE_RAY = 1.2F;
	public static final float COARSE_RAY = 4.0F;

	/**
	 * Null until the first draw, then reused for every later frame.
	 */
	@Nullable
	private static DynamicTexture noise;

	private static final ScreenPasses.Reduced REDUCED =
			new ScreenPasses.Reduced("Dynamic Surroundings aurora (cinematic)");

	private CinematicAuroraRenderer() {}

	public static boolean isAvailable() {

		// Both shaders must be available, even at a quality that never runs the composite.
		return SHADER.isAvailable() && COMPOSITE.isAvailable();
	}

	public static void render(
			CinematicAurora aurora,
			RealisticAurora.Moment moment,
			CinematicAuroraMotion motion,
			AuroraQuality quality,
			float alpha,
			Matrix4f viewModel,
			float time) {

		// Returning here skips the timer as well as the drawing.
		if (alpha <= 0.0F || !isAvailable()) return;
		RENDER_TIMER.begin();
		try {
			SHADER.run(() -> draw(
					aurora, moment, motion, quality, alpha, viewModel, time), () -> {});
		} finally {
			// In a finally block, so the timer is closed even if drawing throws.
			RENDER_TIMER.end();
		}
	}

	private static void draw(
			CinematicAurora aurora,
			RealisticAurora.Moment moment,
			CinematicAuroraMotion motion,
			AuroraQuality quality,
			float alpha,
			Matrix4f viewModel,
			float time) {

		RenderTarget screen = Minecraft.getInstance().gameRenderer.mainRenderTarget();
		// A scale above 1 selects the reduced path. A scale of 1 draws directly onto the screen
		// target.
		boolean fast = quality.scale() > 1;
		RenderTarget target = fast ? REDUCED.of(screen, quality.scale()) : screen;
		// The target's own height feeds the frame's pixel angle, 2 / (m11 * height). A reduced
		// target with fewer rows therefore gets a proportionally larger angle per pixel.
		BLOCK.write(CinematicAuroraFrame.of(aurora, moment, motion, alpha, LevelProjection.get(),
				viewModel, time, target.height));
		GpuTextureView noiseView = noiseTexture().getTextureView();
		GpuBuffer block = BLOCK.buffer();
		// Only the reduced target is cleared, to transparent. The screen is left intact so the
		// aurora adds onto the rendered scene.
		ScreenPasses.draw(() -> "Dynamic Surroundings aurora (cinematic)",
				target.getColorTextureView(),
				fast ? Optional.of(CLEAR) : Optional.empty(), PIPELINE, pass -> {

			pass.setUniform(INFO, block);
			// Repeat addressing lets noise coordinates outside the texture tile it.
			pass.setUniform(NOISE_SAMPLER, noiseView,
					RenderSystem.getSamplerCache().getRepeat(FilterMode.LINEAR));
		});
		if (fast) {

			// Samples the reduced image with clamp-to-edge and adds it onto the screen target. The
			// samples are filtered linearly.
			COMPOSITE.run(() -> ScreenPasses.draw(
					() -> "Dynamic Surroundings aurora (cinematic) composite",
					screen.getColorTextureView(), Optional.empty(), COMPOSITE_PIPELINE, pass ->
					pass.setUniform(AURORA_SAMPLER, target.getColorTextureView(),
							RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR))), () -> {});
		}
	}

	private static DynamicTexture noiseTexture() {

		if (noise == null)
			noise = NoiseTexture.create(NOISE_SIZE, 1667853933L);

		return noise;
	}
}
