package org.belnedex.dsurround.effects;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Draws the quads of a {@link QuadWriter} through a pipeline, uploading them into a vertex
 * buffer that is kept and grown between draws and indexing them with the shared sequential
 * quad index buffer.
 */
public final class MeshDraw implements AutoCloseable {

	private final String name;
	@Nullable
	private GpuBuffer vertexBuffer;

	public MeshDraw(final String name) {
		this.name = name;
	}

	/**
	 * Draw {@code quads} through {@code pipeline} into {@code target}, along the camera's
	 * current transform, calling {@code bind} to set the pass' samplers and uniforms.
	 *
	 * <p>Draws nothing at all for no quads.
	 *
	 * @param quads    What to draw. The pipeline must take its format.
	 * @param pipeline The pipeline to draw with.
	 * @param bind     Binds whatever else the pipeline needs.
	 */
	public void draw(final QuadWriter quads, final RenderPipeline pipeline, final RenderTarget target, final Consumer<RenderPass> bind) {
		// Skipping empty batches here also avoids writing a transform into the dynamic uniforms
		// for nothing.
		if (quads.vertexCount() > 0) {
			draw(quads, pipeline, target, cameraTransforms(), bind);
		}
	}

	/**
	 * As {@link #draw(QuadWriter, RenderPipeline, RenderTarget, Consumer)}, with the given
	 * transforms in place of the camera's.
	 *
	 * @throws IllegalArgumentException if the pipeline does not take the quads' vertex format
	 */
	public void draw(final QuadWriter quads, final RenderPipeline pipeline, final RenderTarget target, final GpuBufferSlice transforms, final Consumer<RenderPass> bind) {
		final var vertices = quads.vertexCount();
		if (vertices == 0) {
			return;
		}
		// Checked before anything is uploaded, so a layout mismatch fails here, naming the draw,
		// instead of reading the bytes with the wrong layout.
		if (pipeline.getVertexFormatBinding(0) != quads.format().vertexFormat) {
			throw new IllegalArgumentException(String.format("%s quads written as %s, which %s doesn't take", this.name, quads.format(), pipeline.getLocation()));
		}

		// Each quad is two triangles, so six indices for every four vertices; 40 vertices make 10
		// quads and 60 indices. Vertices beyond the last whole quad are never indexed.
		draw(quads.vertices(), vertices / 4 * 6, pipeline, target, transforms, bind);
	}

	/**
	 * The current model-view, written into the dynamic transforms uniform.
	 */
	private static GpuBufferSlice cameraTransforms() {
		return RenderSystem.getDynamicUniforms().writeTransform(RenderSystem.getModelViewMatrixCopy());
	}

	/**
	 * Uploads the vertices and draws them with six indices per quad.
	 */
	private void draw(final ByteBuffer vertices, final int indexCount, final RenderPipeline pipeline, final RenderTarget target, final GpuBufferSlice transforms, final Consumer<RenderPass> bind) {
		final var vertexBuffer = upload(vertices);
		final var indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
		final var indexBuffer = indices.getBuffer(indexCount);

		// Neither color nor depth is cleared, so the quads draw over the target's existing
		// contents, with its depth attached.
		try (final var pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "Dynamic Surroundings " + this.name, target.getColorTextureView(), Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
			pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
			RenderSystem.bindDefaultUniforms(pass);
			pass.setUniform("DynamicTransforms", transforms);
			// This runs after the defaults and transforms are set, so the callback binds into a
			// pass that already has the pipeline and those uniforms.
			bind.accept(pass);

			pass.setVertexBuffer(0, vertexBuffer.slice());
			pass.setIndexBuffer(indexBuffer, indices.type());

			pass.drawIndexed(indexCount, 1, 0, 0, 0);
		}
	}

	private GpuBuffer upload(final ByteBuffer vertices) {
		final var device = RenderSystem.getDevice();
		// The buffer is kept between draws and only replaced when too small. It then grows to at
		// least one and a half times its old size, so holding 1000 bytes and needing 1100 gives
		// 1500.
		if (this.vertexBuffer == null || this.vertexBuffer.size() < vertices.remaining()) {
			var size = (long) vertices.remaining();
			if (this.vertexBuffer != null) {
				size = Math.max(size, this.vertexBuffer.size() * 3 / 2);
				this.vertexBuffer.close();
			}
			this.vertexBuffer = device.createBuffer(() -> "Dynamic Surroundings " + this.name + " vertices", GpuBuffer.USAGE_VERTEX | GpuBuffer.USAGE_COPY_DST, size);
		}

		// Only the bytes being drawn are written. Stale bytes past them stay, but the index count
		// never reaches them.
		device.createCommandEncoder().writeToBuffer(this.vertexBuffer.slice(0, vertices.remaining()), vertices);

		return this.vertexBuffer;
	}

	@Override
	public void close() {
		// Safe to call twice, and a later draw creates a fresh buffer.
		if (this.vertexBuffer != null) {
			this.vertexBuffer.close();
			this.vertexBuffer = null;
		}
	}
}
