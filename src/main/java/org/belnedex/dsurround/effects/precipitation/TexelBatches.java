package org.belnedex.dsurround.effects.precipitation;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;

/**
 * Records of {@link #stride} floats uploaded to texel buffers, split into batches of at
 * most {@link #batchRecords} records so that no buffer holds more than {@link #MAX_TEXELS}
 * texels, and drawn one batch at a time.
 */
final class TexelBatches implements AutoCloseable {

	/** The most texels one batch may hold. */
	static final int MAX_TEXELS = 65_536;

	// the floats in one texel
	static final int FLOATS_A_TEXEL = 4;

	private final String        name;
	private final int           stride;
	private final int           batchRecords;
	private final long          batchBytes;
	private final List<GpuBuffer> buffers = new ArrayList<>();

	// native memory the records are copied into before they are written to the buffers
	@Nullable private FloatBuffer staging;
	private long uploadedVersion = -1L;

	TexelBatches(final String name, final int strideFloats, final int batchRecords) {
		if (strideFloats % TexelBatches.FLOATS_A_TEXEL != 0) {
			throw new IllegalArgumentException("a record of " + strideFloats + " floats isn't a whole number of texels");
		}
		// The long product avoids int overflow. Example: a stride of 12 floats is 3 texels, so at
		// most 21845 records fit in a batch.
		if ((long)batchRecords * strideFloats / TexelBatches.FLOATS_A_TEXEL > TexelBatches.MAX_TEXELS) {
			throw new IllegalArgumentException("a batch of " + batchRecords + " records is more than " + TexelBatches.MAX_TEXELS + " texels");
		}
		this.name = name;
		this.stride = strideFloats;
		this.batchRecords = batchRecords;
		// 4 bytes a float.
		this.batchBytes = (long)batchRecords * strideFloats * 4L;
	}

	/**
	 * Uploads the records as {@link #upload(float[], int, int)} does, unless the records of
	 * this {@code version} have already been uploaded.
	 */
	void uploadIfChanged(final long version, final float[] data, final int first, final int count) {
		// close resets the version to -1, so the next call always uploads.
		if (version == this.uploadedVersion) return;
		this.upload(data, first, count);
		this.uploadedVersion = version;
	}

	/**
	 * Uploads {@code count} records of {@link #stride} floats each, starting at record
	 * {@code first} of {@code data}, creating batch buffers as they are needed.
	 */
	void upload(final float[] data, final int first, final int count) {
		final int floats = count * this.stride;
		// Staging grows by at least half its size and never shrinks. Math.max keeps it at least
		// one float when count is 0.
		if (this.staging == null || this.staging.capacity() < floats) {
			var newSize = Math.max(floats, 1);
			if (this.staging != null) {
				newSize = Math.max(newSize, this.staging.capacity() * 3 / 2);
				MemoryUtil.memFree(this.staging);
			}
			this.staging = MemoryUtil.memAllocFloat(newSize);
		}
		// clear then flip sets the limit to exactly the copied floats, so bytes.remaining() is the
		// record size in bytes.
		final FloatBuffer buffer = this.staging.clear();
		buffer.put(data, first * this.stride, floats);
		buffer.flip();

		final GpuDevice device = RenderSystem.getDevice();
		final CommandEncoder encoder = device.createCommandEncoder();

		final ByteBuffer bytes = MemoryUtil.memByteBuffer(buffer);
		int batch = 0;
		// Buffers are created only as needed and kept for later uploads. The last batch writes a
		// partial slice, and a count of 0 writes nothing.
		while (batch * this.batchBytes < bytes.remaining()) {
			if (batch == this.buffers.size()) {
				final int number = batch + 1;
				// usage 264: texel buffer, copy destination
				this.buffers.add(device.createBuffer(() -> "Dynamic Surroundings " + this.name + " " + number, GpuBuffer.USAGE_UNIFORM_TEXEL_BUFFER | GpuBuffer.USAGE_COPY_DST, this.batchBytes));
			}
			final int start = (int)(batch * this.batchBytes);
			final int length = (int)Math.min(this.batchBytes, bytes.remaining() - start);
			encoder.writeToBuffer(this.buffers.get(batch).slice(0, length), bytes.slice(start, length));
			batch++;
		}
	}

	/**
	 * Draws {@code records} records as {@code quadsPerRecord} quads each, one draw per
	 * batch with that batch's buffer bound to the {@code record} uniform.
	 */
	void draw(final String label, final RenderPipeline pipeline, final RenderTarget target, final Consumer<RenderPass> bind, final String record, final int records, final int quadsPerRecord) {
		final int indicesPerRecord = quadsPerRecord * 6;
		final RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
		// large enough for the fullest batch
		final GpuBuffer index = indices.getBuffer(Math.min(records, this.batchRecords) * indicesPerRecord);
		final GpuBufferSlice transform = RenderSystem.getDynamicUniforms().writeTransform(RenderSystem.getModelViewMatrixCopy());

		try (final RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> label, target.getColorTextureView(), Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
			pass.setPipeline(RenderSystem.getCompiledPipeline(pipeline));
			RenderSystem.bindDefaultUniforms(pass);
			pass.setUniform("DynamicTransforms", transform);
			bind.accept(pass);
			pass.setIndexBuffer(index, indices.type());

			int first = 0;
			// records must not exceed the count last uploaded; otherwise a batch reads stale data
			// or its buffer doesn't exist.
			for (int b = 0; first < records; b++) {
				pass.setUniform(record, this.buffers.get(b));
				final int recordsInBatch = Math.min(this.batchRecords, records - first);
				pass.drawIndexed(recordsInBatch * indicesPerRecord, 1, 0, 0, 0);
				first += this.batchRecords;
			}
		}
	}

	@Override
	public void close() {
		this.uploadedVersion = -1L;
		for (final var buffer : this.buffers) buffer.close();
		this.buffers.clear();
		if (this.staging != null) {
			MemoryUtil.memFree(this.staging);
			this.staging = null;
		}
	}
}
