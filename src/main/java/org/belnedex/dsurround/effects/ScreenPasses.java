package org.belnedex.dsurround.effects;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.commands.RenderPassDescriptor;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector4fc;
import org.belnedex.dsurround.Constants;

/**
 * Helpers shared by the full-screen effect passes: pipeline setup and opening a pass to
 * draw in.
 */
public final class ScreenPasses {

	private ScreenPasses() {
	}

	/**
	 * A pipeline builder for the mod's shaders, drawing triangles with culling off.
	 */
	public static RenderPipeline.Builder pipeline(final String name, final String vertexShader, final String fragmentShader) {
		// With culling off, triangle winding does not matter, so full-screen triangles draw
		// however they are wound.
		return RenderPipeline.builder()
				.withLocation(Constants.asId(name))
				.withVertexShader(Constants.asId(vertexShader))
				.withFragmentShader(Constants.asId(fragmentShader))
				.withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
				.withCull(false);
	}

	/**
	 * Draws a fullscreen triangle into {@code target} in a pass of its own, clearing it first
	 * if {@code clear} holds a color.
	 */
	public static void draw(final Supplier<String> name, final GpuTextureView target, final Optional<Vector4fc> clear, final RenderPipeline pipeline, final Consumer<RenderPass> bind) {
		// No depth attachment is given, so nothing drawn here is tested against or writes to
		// depth.
		try (final var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(name, target, clear, null, OptionalDouble.empty())) {
			// Three vertices make one triangle covering the screen. No vertex buffer is bound, so
			// the vertex shader has to place the vertices itself.
			draw(pass, pipeline, 3, bind);
		}
	}

	/**
	 * As {@link #draw(Supplier, GpuTextureView, Optional, RenderPipeline, Consumer)}, with the
	 * pass opened from {@code descriptor}.
	 */
	public static void draw(final RenderPassDescriptor descriptor, final RenderPipeline pipeline, final Consumer<RenderPass> bind) {
		try (final var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(descriptor)) {
			draw(pass, pipeline, 3, bind);
		}
	}

	/**
	 * As {@link #draw(Supplier, GpuTextureView, Optional, RenderPipeline, Consumer)}, drawing
	 * {@code vertices} vertices instead of three.
	 */
	public static void draw(final Supplier<String> name, final GpuTextureView target, final Optional<Vector4fc> clear, final RenderPipeline pipeline, final int vertices,
			final Consumer<RenderPass> bind) {
		try (final var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(name, target, clear, null, OptionalDouble.empty())) {
			draw(pass, pipeline, vertices, bind);
		}
	}

	private static void draw(final RenderPass pass, final RenderPipeline pipeline, final int vertices, final Consumer<RenderPass> bind) {
		// The callback runs after the pipeline is set, so whatever it binds applies to that
		// pipeline.
		pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
		bind.accept(pass);
		pass.draw(vertices, 1, 0, 0);
	}

	/**
	 * A render target scaled down from another by a fixed factor, created on first use and
	 * resized when the source's size changes.
	 */
	public static final class Reduced implements AutoCloseable {

		private final String label;

		@Nullable
		private TextureTarget target;

		public Reduced(final String label) {
			this.label = label;
		}

		/** Sized to match {@code full} by a fixed factor, resized when that changes. */
		public TextureTarget of(final RenderTarget full, final int scale) {
			final var width = size(full.width, scale);
			final var height = size(full.height, scale);

			if (this.target == null) {
				this.target = new TextureTarget(this.label, width, height, GpuFormat.RGBA8_UNORM, null);
			} else if (this.target.width != width || this.target.height != height) {
				// Resizing keeps the same object, so callers holding the target still see it.
				this.target.resize(width, height);
			}

			return this.target;
		}

		/** Rounding up rather than truncating, so that the reduced target covers every source pixel. */
		public static int size(final int full, final int scale) {
			// A 1921 pixel width at scale 2 gives 961, not 960. A scale of zero divides by zero.
			return (full + scale - 1) / scale;
		}

		@Override
		public void close() {
			if (this.target != null) {
				// Safe to call twice. A later call to of() creates a new target.
				this.target.destroyBuffers();
				this.target = null;
			}
		}
	}
}
