package org.belnedex.dsurround.effects;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.util.ARGB;

import org.lwjgl.system.MemoryUtil;

/**
 * Writes four-vertex quads into native memory in one of the supported vertex formats,
 * ready to be uploaded and drawn.
 */
public final class QuadWriter implements AutoCloseable {

	// Byte offsets of the UV, color and light elements within a vertex.
	private static final int UV_OFFSET = 12;
	/**
	 * Position is three floats at 0 to 11, UV two floats at 12 to 19, and the color int at 20 to
	 * 23. Light takes 24 to 27, making 28 bytes, while POSITION_TEX_COLOR ends at 24.
	 */
	private static final int COLOR_OFFSET = 20;
	private static final int LIGHT_OFFSET = 24;

	/**
	 * The vertex layouts this can write.
	 */
	public enum Format {
		/**
		 * Position, UV, the packed color, and four bytes of light.
		 */
		PARTICLE(DefaultVertexFormat.PARTICLE, 28, true),

		/**
		 * Position, UV and the packed color, with no light element.
		 */
		POSITION_TEX_COLOR(DefaultVertexFormat.POSITION_TEX_COLOR, 24, false);

		final VertexFormat vertexFormat;
		final int vertexSize;
		final boolean hasLight;

		Format(final VertexFormat vertexFormat, final int vertexSize, final boolean hasLight) {
			this.vertexFormat = vertexFormat;
			this.vertexSize = vertexSize;
			this.hasLight = hasLight;
		}

		public int vertexSize() {
			return this.vertexSize;
		}
	}

	private static final boolean LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

	private final Format format;
	private final int vertexSize;
	private ByteBuffer buffer;
	private long address;
	/**
	 * In vertices, not quads.
	 */
	private int capacity;
	private int vertices;

	public QuadWriter(final Format format) {
		// The layout written here is fixed, so refuse a vertex format whose size no longer matches it.
		if (format.vertexFormat.getVertexSize() != format.vertexSize) {
			throw new IllegalStateException("The " + format + " vertex format is no longer " + format.vertexSize + " bytes");
		}
		this.format = format;
		this.vertexSize = format.vertexSize;
	}

	public Format format() {
		return this.format;
	}

	/**
	 * Starts a new batch, reserving room for at least {@code quads} quads.
	 */
	public void begin(final int quads) {
		// Zero or negative counts still reserve one quad, so begin(0) makes room for four vertices
		// and the buffer is never empty.
		final var needed = Math.max(1, quads) * 4;
		if (this.buffer == null) {
			this.buffer = MemoryUtil.memAlloc(needed * this.vertexSize);
			this.capacity = needed;
		} else if (this.capacity < needed) {
			// It grows to whichever is larger, the request or half again: with room for 8, needing
			// 20 gives 20, and with room for 40, needing 44 gives 60.
			final var grown = Math.max(needed, this.capacity + this.capacity / 2);
			this.buffer = MemoryUtil.memRealloc(this.buffer, grown * this.vertexSize);
			this.capacity = grown;
		}
		// This is read again on every begin because a reallocation may move the memory.
		this.address = MemoryUtil.memAddress(this.buffer);
		this.vertices = 0;
	}

	/**
	 * Writes one vertex with no light; four of them make a quad.
	 */
	public void vertex(final float x, final float y, final float z, final float u, final float v, final int color) {
		this.vertex(x, y, z, u, v, color, 0);
	}

	public void vertex(final float x, final float y, final float z, final float u, final float v, final int color, final int light) {
		if (this.vertices == this.capacity) {
			// Full: grow by half.
			final var grown = Math.max(4, this.capacity + this.capacity / 2);
			this.buffer = MemoryUtil.memRealloc(this.buffer, grown * this.vertexSize);
			// After a reallocation the old address may be freed, so writes must use the new one.
			this.address = MemoryUtil.memAddress(this.buffer);
			this.capacity = grown;
		}
		// The offset is computed as a long so large buffers do not overflow int arithmetic.
		final long p = this.address + (long) this.vertices * this.vertexSize;

		MemoryUtil.memPutFloat(p, x);
		MemoryUtil.memPutFloat(p + 4, y);
		MemoryUtil.memPutFloat(p + 8, z);
		MemoryUtil.memPutFloat(p + UV_OFFSET, u);
		MemoryUtil.memPutFloat(p + UV_OFFSET + 4, v);
		MemoryUtil.memPutInt(p + COLOR_OFFSET, color);
		// POSITION_TEX_COLOR vertices are 24 bytes, so writing light there would spill into the
		// next vertex.
		if (this.format.hasLight) {
			if (LITTLE_ENDIAN) {
				MemoryUtil.memPutInt(p + LIGHT_OFFSET, light);
			} else {
				// Low 16 bits first, as the little-endian int write lays them out
				MemoryUtil.memPutShort(p + LIGHT_OFFSET, (short) (light & 0xFFFF));
				MemoryUtil.memPutShort(p + LIGHT_OFFSET + 2, (short) ((light >> 16) & 0xFFFF));
			}
		}

		this.vertices++;
	}

	/** A color packed so that its bytes land in memory as red, green, blue, alpha. */
	public static int color(final float r, final float g, final float b, final float alpha) {
		// On little-endian hosts an ABGR int lands in memory as R, G, B, A: opaque red 0xFF0000FF
		// stores FF 00 00 FF. Big-endian hosts need the bytes reversed to get the same order.
		final var abgr = ARGB.toABGR(ARGB.colorFromFloat(alpha, r, g, b));

		return LITTLE_ENDIAN ? abgr : Integer.reverseBytes(abgr);
	}

	/** The vertices written since {@link #begin(int)}. */
	public int vertexCount() {
		return this.vertices;
	}

	public int quadCount() {
		// A trailing partial quad is not counted.
		return this.vertices / 4;
	}

	/**
	 * Everything written so far.
	 */
	public ByteBuffer vertices() {
		// This is a view over the native memory, not a copy, so it is only valid until the next
		// growth, begin or close.
		return MemoryUtil.memByteBuffer(this.address, this.vertices * this.vertexSize);
	}

	@Override
	public void close() {
		if (this.buffer != null) {
			MemoryUtil.memFree(this.buffer);
			this.buffer = null;
			this.capacity = 0;
			this.vertices = 0;
		}
	}
}
