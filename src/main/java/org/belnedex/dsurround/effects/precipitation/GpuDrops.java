package org.belnedex.dsurround.effects.precipitation;

import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.lwjgl.system.MemoryStack;

/**
 * Draws the rain and snow, or the dust, on the GPU from the packed drops of a field.
 */
public final class GpuDrops implements AutoCloseable {

	/** The most drops in one batch. */
	static final int BATCH_DROPS = 12800;

	/** The most flake shapes or dust sprites the uniform holds. */
	static final int MAX_LOOKS = 64;

	/** Size of the uniform: five header vectors, a UV vector per look and a size per look packed four to a vector. */
	static final int INFO_SIZE;

	static {
		// There are five header vectors, then 64 UV vectors and 16 size vectors, 85 vec4s in all.
		// At 16 bytes each under std140, that is 1360 bytes.
		final Std140SizeCalculator size = new Std140SizeCalculator().putVec4().putVec4().putVec4().putVec4().putVec4();
		for (int i = 0; i < MAX_LOOKS + MAX_LOOKS / 4; i++)
			size.putVec4();
		INFO_SIZE = size.get();
	}

	private final Part part;

	/** The drop records uploaded for drawing. */
	private final TexelBatches records;

	/** The uniform buffer, made on first use. */
	@Nullable
	private GpuBuffer info;

	/** Which part this draws. */
	public enum Part {
		DROPS("rain and snow"),
		DUST("dust");

		final String description;

		Part(final String description) {
			this.description = description;
		}
	}

	public GpuDrops(final Part part) {
		this.part = part;
		this.records = new TexelBatches(part.description, PackedDrops.RECORD, BATCH_DROPS);
	}

	/**
	 * Draws this part of the field on the GPU.
	 *
	 * @param field       the precipitation being drawn.
	 * @param pipeline    the pipeline to draw with.
	 * @param target      the target drawn into.
	 * @param camera      the camera drawn from.
	 * @param partialTick the interpolation point.
	 * @param style       the drawing settings.
	 * @param bind        binds the rest of what the pass needs.
	 * @return the number of drops drawn.
	 */
	public int draw(
            final PrecipitationField field, final RenderPipeline pipeline,
            final RenderTarget target, final Camera camera, final float partialTick,
            final DropMeshes.Style style, final Consumer<RenderPass> bind
    ) {
		final boolean dust = this.part == Part.DUST;

		if (!PrecipitationRenderer.hasAny(field, dust))
			return 0;

		final Vec3 cam = camera.position();
		final PackedDrops packed = field.packed(cam.x, cam.y, cam.z);
		final int drops;
		final double anchorX; 
        final double anchorY; 
        final double anchorZ;
		// The count, the anchor and the upload are read under the monitor of packed, so all of
		// them come from the same packing.
		synchronized (packed) {
			drops = dust ? packed.dust : packed.solid;
			anchorX = packed.anchorX;
			anchorY = packed.anchorY;
			anchorZ = packed.anchorZ;
			
			if (drops == 0)
				return 0;

			// The dust records follow the solid ones
			this.records.uploadIfChanged(packed.version, packed.data, dust ? packed.solid : 0, drops);
		}

		final GpuBuffer info = pack(
				(float) (anchorX - cam.x), (float) (anchorY - cam.y), (float) (anchorZ - cam.z),
				partialTick, PrecipitationRenderer.View.of(camera), field.radius(), style);

		this.records.draw("Dynamic Surroundings " + this.part.description + " (GPU)", pipeline, target,
				bind.andThen(pass -> pass.setUniform("DropInfo", info)), "Drops", drops, 1);

		return drops;
	}

	/**
	 * Writes the uniform the shader reads for this frame.
	 */
	private GpuBuffer pack(
			final float offsetX, final float offsetY, final float offsetZ, final float partialTick,
			final PrecipitationRenderer.View view, final float radius, final DropMeshes.Style style) {
		GpuBuffer info = this.info;
		if (info == null)
			this.info = info = RenderSystem.getDevice().createBuffer(
					() -> "Dynamic Surroundings " + this.part.description + " UBO",
					GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, INFO_SIZE);

		final boolean dust = this.part == Part.DUST;
		// The angle is in radians; at partialTick 0.5 it is 0.0075 for dust and 0.015 for rain and
		// snow.
		final float turn = dust ? partialTick * 0.15f * 0.1f : partialTick * 0.12f * 0.25f;
		final Vector3f left = view.left();
		final Vector3f up = view.up();
		final RainColor rain = style.rainColor();
		final List<Snowflakes.Flake> flakes = style.snowflakes();
		final TextureAtlasSprite[] sprites = style.dust();

		// Looks beyond MAX_LOOKS are left out of the uniform.
		final int count = Math.min(dust ? sprites.length : flakes.size(), MAX_LOOKS);

		try (final MemoryStack stack = MemoryStack.stackPush()) {
			final Std140Builder builder = Std140Builder.onStack(stack, INFO_SIZE)
					.putVec4(offsetX, offsetY, offsetZ, partialTick)
					.putVec4(left.x, left.y, left.z, radius)
					.putVec4(up.x, up.y, up.z, style.scales().snow())
					.putVec4(rain.red(), rain.green(), rain.blue(), style.scales().rain())
					.putVec4(Mth.cos(turn), Mth.sin(turn), count,
							Math.max(1, style.largest()));

			// Both branches write exactly 64 UV vectors and 16 size vectors, so the buffer always
			// fills INFO_SIZE.
			if (dust) {
				for (int i = 0; i < MAX_LOOKS; i++) {
					if (i < count) {
						final TextureAtlasSprite sprite = sprites[i];
						builder.putVec4(sprite.getU0(), sprite.getV0(), sprite.getU1(), sprite.getV1());
					} else
						builder.putVec4(0f, 0f, 0f, 0f);
				}
				// A count of 0 zeroes every size, and flakes is not read.
				putSizes(builder, flakes, 0);
			} else {
				putFlakes(builder, flakes, count);
			}
			RenderSystem.getDevice().createCommandEncoder()
					.writeToBuffer(info.slice(), builder.get());
		}
		return info;
	}

	/**
	 * Writes the UVs of each flake shape, then their sizes.
	 *
	 * @param count how many flakes to write; the rest are zeroed.
	 */
	static void putFlakes(final Std140Builder builder, final List<Snowflakes.Flake> flakes, final int count) {
		// All MAX_LOOKS slots are written whatever the count, which keeps the layout fixed.
		for (int i = 0; i < MAX_LOOKS; i++) {
			if (i < count) {
				final Snowflakes.Flake flake = flakes.get(i);
				builder.putVec4(flake.u0(), flake.v0(), flake.u1(), flake.v1());
			} else
				builder.putVec4(0f, 0f, 0f, 0f);
		}
		putSizes(builder, flakes, count);
	}

	/**
	 * Writes the flake sizes four to a vector.
	 *
	 * @param count how many sizes to write; the rest are zeroed.
	 */
	private static void putSizes(final Std140Builder builder, final List<Snowflakes.Flake> flakes, final int count) {
		// For count 6 the first vector holds sizes 0 to 3 and the second holds sizes 4, 5, 0, 0.
		for (int i = 0; i < MAX_LOOKS; i += 4)
			builder.putVec4(
					size(flakes, count, i),
					size(flakes, count, i + 1),
					size(flakes, count, i + 2),
					size(flakes, count, i + 3));
	}

	private static float size(final List<Snowflakes.Flake> flakes, final int count, final int i) {
		return i < count ? flakes.get(i).size() : 0.0f;
	}

	@Override
	public void close() {
		this.records.close();
		if (this.info != null) {
			this.info.close();
			// info is cleared, so a later draw would create the buffer again.
			this.info = null;
		}
	}
}
