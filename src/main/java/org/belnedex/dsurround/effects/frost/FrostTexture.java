/*
 * Builds one tileable frost pattern off the render thread and turns it into a mipmapped texture on
 * the render thread. Callers poll view(): the first call starts generate asynchronously, calls
 * before it finishes get null, and the first call after it finishes runs upload and caches the
 * texture and view in static fields. generate lays a value-noise haze and then grows CRYSTALS
 * branching stems over it through plot. upload stores brightness as grey and growth as alpha,
 * halving the pattern for each mip level. All texel indexing wraps with floorMod, so the pattern
 * repeats seamlessly.
 */
package org.belnedex.dsurround.effects.frost;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.concurrent.CompletableFuture;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * One frost pattern shared by every pane, generated in the background and
 * uploaded with its mipmaps once ready.
 */
public final class FrostTexture {
	private FrostTexture() {
	}

	static final int SIZE = 512;
	/**
	 * Mipmap levels uploaded.
	 */
	static final int LEVELS = 6;

	static final int CRYSTALS = 550;
	static final float TRUNK_MIN = 20f;
	static final float TRUNK_RANGE = 35f;
	static final float CURL = 0.03f;
	static final float START_RANGE = 0.3f;
	static final float GROWTH_PER_TEXEL = 0.01f;
	static final float BRANCH_GAP_MIN = 2.5f;
	static final float BRANCH_GAP_RANGE = 2f;
	static final float BRANCH_LENGTH = 0.35f;
	static final float BRANCH_THINNER = 0.65f;
	static final float BRANCH_DIMMER = 0.85f;
	static final int BRANCH_DEPTH = 2;
	static final float TRUNK_WIDTH = 1f;

	/**
	 * The haze in front of which the crystals stand.
	 */
	static final float HAZE_GROWTH = 0.55f;
	static final float HAZE_GROWTH_RANGE = 0.4f;
	static final float HAZE_BRIGHTNESS = 0.3f;
	static final float HAZE_BRIGHTNESS_RANGE = 0.25f;
	/**
	 * Latest growth a crystal texel may have.
	 */
	static final float CRYSTAL_LATEST = 0.9f;

	private static final long SEED = 440006570868L;

	@Nullable
	private static GpuTexture texture;
	@Nullable
	private static GpuTextureView view;
	@Nullable
	private static CompletableFuture<Pattern> making;

	/**
	 * Null while the texture is still being grown.
	 */
	@Nullable
	public static GpuTextureView view() {
		// The cached fields are read and written without locks, so this assert keeps every access
		// on the render thread.
		RenderSystem.assertOnRenderThread();

		if (view != null)
			return view;

		// supplyAsync without an executor runs generate on the common fork-join pool.
		if (making == null)
			making = CompletableFuture.supplyAsync(() -> generate(SIZE, SEED));

		if (making.isDone()) {
			// join cannot block here because isDone was checked; if generate threw, join rethrows
			// it as a CompletionException on this thread.
			texture = upload(making.join());
			view = RenderSystem.getDevice().createTextureView(texture);
			// Dropping the future lets the finished pattern arrays be collected once they are
			// uploaded.
			making = null;
		}

		return view;
	}

	/**
	 * Two channels: brightness, and the growth at which each texel frosts.
	 */
	record Pattern(int size, float[] brightness, float[] growth) {
		int index(final int x, final int y) {
			// Wrapping sends out-of-range coordinates, which plot produces near borders, to the
			// opposite edge; with size 512, x = -1 lands on column 511.
			return Math.floorMod(y, size) * size + Math.floorMod(x, size);
		}
	}

	/**
	 * A haze with branching crystals grown from random points over it.
	 */
	static Pattern generate(final int size, final long seed) {
		final IRandomizer random = Randomizer.create(seed);
		final Pattern pattern = new Pattern(size, new float[size * size], new float[size * size]);

		haze(pattern, random);

		// Each crystal gets a random start, direction, a trunk of 20 to 55 texels, a curl of up to
		// 0.03 either way, and a first growth below 0.3.
		for (int i = 0; i < CRYSTALS; i++) {
			final float x = random.nextFloat() * size;
			final float y = random.nextFloat() * size;
			final float angle = random.nextFloat() * (float) Math.PI * 2f;
			final float length = TRUNK_MIN + random.nextFloat() * TRUNK_RANGE;
			final float curl = (random.nextFloat() - 0.5f) * 2f * CURL;
			branch(pattern, random, x, y, angle, curl, length, random.nextFloat() * START_RANGE, TRUNK_WIDTH, 1f, 0);
		}

		return pattern;
	}

	/**
	 * Fills the background haze the crystals are drawn over.
	 */
	private static void haze(final Pattern pattern, final IRandomizer random) {
		final int size = pattern.size;
		// The coarse lattice is 6 by 6 cells and the fine one 16 by 16, so over 512 texels a cell
		// spans about 85 and 32 texels.
		final float[] coarse = lattice(random, LEVELS);
		// Finer noise layered over the coarse one.
		final float[] fine = lattice(random, LEVELS * 3 - 2);

		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Both weight pairs sum to one, so patch and the mix stay within 0 to 1, giving
				// haze growth between 0.55 and 0.95 and brightness between 0.3 and 0.55.
				final float patch = 0.65f * value(coarse, LEVELS, x, y, size) + 0.35f * value(fine, LEVELS * 3 - 2, x, y, size);
				final int i = pattern.index(x, y);
				pattern.growth[i] = HAZE_GROWTH + HAZE_GROWTH_RANGE * (0.7f * patch + 0.3f * random.nextFloat());
				pattern.brightness[i] = HAZE_BRIGHTNESS + HAZE_BRIGHTNESS_RANGE * random.nextFloat();
			}
		}
	}

	private static float[] lattice(final IRandomizer random, final int cells) {
		final float[] lattice = new float[cells * cells];
		for (int i = 0; i < lattice.length; i++)
			lattice[i] = random.nextFloat();
		return lattice;
	}

	private static float value(final float[] lattice, final int cells, final int x, final int y, final int size) {
		// For size 512 and 16 cells, x = 100 gives fx = 3.125, cell 3 and weight smooth(0.125) =
		// 0.043.
		final float fx = (float) x * cells / size;
		final float fy = (float) y * cells / size;
		final int cx = Mth.floor(fx);
		final int cy = Mth.floor(fy);
		final float tx = smooth(fx - cx);
		final float ty = smooth(fy - cy);

		final float a = lattice[Math.floorMod(cy, cells) * cells + Math.floorMod(cx, cells)];
		// floorMod wraps the right and bottom neighbours of the last cell to the first, which is
		// what makes the noise tile.
		final float b = lattice[Math.floorMod(cy, cells) * cells + Math.floorMod(cx + 1, cells)];
		final float c = lattice[Math.floorMod(cy + 1, cells) * cells + Math.floorMod(cx, cells)];
		final float d = lattice[Math.floorMod(cy + 1, cells) * cells + Math.floorMod(cx + 1, cells)];
		return Mth.lerp(ty, Mth.lerp(tx, a, b), Mth.lerp(tx, c, d));
	}

	private static float smooth(final float t) {
		// Smoothstep has zero slope at 0 and 1, so noise has no creases along cell borders.
		return t * t * (3f - 2f * t);
	}

	/**
	 * Grows a curling stem that forks to both sides at random gaps, up to
	 * {@link #BRANCH_DEPTH} levels deep.
	 */
	private static void branch(final Pattern pattern, final IRandomizer random,
							   float x, float y, float angle, final float curl,
							   final float length, final float start, final float width, final float brightness, final int depth) {
		// The first fork comes after 2.5 to 4.5 texels of travel.
		float nextBranch = BRANCH_GAP_MIN + random.nextFloat() * BRANCH_GAP_RANGE;

		// Steps are 0.7 texels, matching the position advance below.
		for (float travelled = 0f; travelled < length; travelled += 0.7f) {
			// Texels further along the stem frost later, and the stem narrows.
			final float growth = Math.min(CRYSTAL_LATEST, start + travelled * GROWTH_PER_TEXEL);
			// Width shrinks linearly to half at the tip.
			final float w = width * (1f - 0.5f * travelled / length);
			plot(pattern, x, y, growth, w, brightness);

			angle += curl * 0.7f + (random.nextFloat() - 0.5f) * 0.06f;
			x += Mth.cos(angle) * 0.7f;
			y += Mth.sin(angle) * 0.7f;

			// Trunks are depth 0 and forks add one, so trunks and their first branches fork while
			// second-level branches do not.
			if (depth < BRANCH_DEPTH && travelled >= nextBranch) {
				nextBranch = travelled + BRANCH_GAP_MIN + random.nextFloat() * BRANCH_GAP_RANGE;
				final float remaining = length - travelled;
				for (int side = -1; side <= 1; side += 2) {
					// Each fork turns about 60 degrees, give or take roughly 6, once to each side.
					final float turn = side * ((float) Math.PI / 3f + (random.nextFloat() - 0.5f) * 0.2f);
					// A child runs 0.35 of the remaining length times 0.6 to 1.4, frosts 0.02
					// later, and is thinner, dimmer and curls half as much.
					branch(pattern, random, x, y, angle + turn, curl * 0.5f,
							remaining * BRANCH_LENGTH * (0.6f + 0.8f * random.nextFloat()), growth + 0.02f,
							width * BRANCH_THINNER, brightness * BRANCH_DIMMER, depth + 1);
				}
			}
		}
	}

	private static void plot(final Pattern pattern, final float x, final float y, final float growth, final float width, final float brightness) {
		final int r = Mth.ceil(width);
		final int cx = Mth.floor(x);
		final int cy = Mth.floor(y);

		for (int j = -r; j <= r; j++) {
			for (int i = -r; i <= r; i++) {
				final float dx = cx + i + 0.5f - x;
				final float dy = cy + j + 0.5f - y;
				// Coverage falls off with distance from the stem centre; for width 1 a texel
				// centre exactly 1 away gets 0.5.
				final float cover = Mth.clamp(width - Mth.sqrt(dx * dx + dy * dy) + 0.5f, 0f, 1f);
				if (cover <= 0f)
					continue;

				final int index = pattern.index(cx + i, cy + j);
				// Overlaps keep the earliest growth and brightest value, so crystals only ever
				// pull the haze earlier and brighter; partly covered texels frost up to 0.08
				// later.
				pattern.growth[index] = Math.min(pattern.growth[index], growth + (1f - cover) * 0.08f);
				pattern.brightness[index] = Math.max(pattern.brightness[index], brightness * (0.6f + 0.4f * cover));
			}
		}
	}

	/**
	 * The next mipmap level: each texel is the average of a 2x2 block.
	 */
	static Pattern half(final Pattern pattern) {
		// From 512, the six uploaded levels are 512, 256, 128, 64, 32 and 16 texels across.
		final int size = pattern.size / 2;
		final Pattern half = new Pattern(size, new float[size * size], new float[size * size]);

		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				final int a = pattern.index(2 * x, 2 * y);
				final int b = pattern.index(2 * x + 1, 2 * y);
				final int c = pattern.index(2 * x, 2 * y + 1);
				final int d = pattern.index(2 * x + 1, 2 * y + 1);

				final int i = half.index(x, y);
				half.brightness[i] = (pattern.brightness[a] + pattern.brightness[b] + pattern.brightness[c] + pattern.brightness[d]) / 4f;
				half.growth[i] = (pattern.growth[a] + pattern.growth[b] + pattern.growth[c] + pattern.growth[d]) / 4f;
			}
		}

		return half;
	}

	private static GpuTexture upload(final Pattern pattern) {
		final GpuDevice device = RenderSystem.getDevice();
		final GpuTexture result = device.createTexture(
				() -> "Dynamic Surroundings window frost",
				GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
				GpuFormat.RGBA8_UNORM,
				pattern.size,
				pattern.size,
				1,
				LEVELS);

		final CommandEncoder encoder = device.createCommandEncoder();

		Pattern level = pattern;
		for (int i = 0; i < LEVELS; i++) {
			try (final NativeImage image = new NativeImage(level.size, level.size, false)) {
				for (int y = 0; y < level.size; y++) {
					for (int x = 0; x < level.size; x++) {
						final int index = level.index(x, y);
						// Growth 0.45, for example, becomes alpha 115; clamping keeps values
						// outside 0 to 1 within a byte.
						final int grey = Mth.clamp(Math.round(level.brightness[index] * 255f), 0, 255);
						final int alpha = Mth.clamp(Math.round(level.growth[index] * 255f), 0, 255);
						// All three colour bytes hold the same grey, so their order within the
						// pixel does not matter.
						image.setPixel(x, y, (alpha << 24) | (grey << 16) | (grey << 8) | grey);
					}
				}
				// Pattern level i is written as mip level i.
				encoder.writeToTexture(result, image, i, 0, 0, 0);
			}
			level = half(level);
		}

		return result;
	}
}
