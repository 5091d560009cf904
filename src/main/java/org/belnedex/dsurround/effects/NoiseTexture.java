package org.belnedex.dsurround.effects;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * White noise textures for the shaders to sample.
 */
public final class NoiseTexture {

	/**
	 * Mixed into the seed so the green channel draws from a different stream than red.
	 */
	private static final long GREEN_SEED = 0x9e3779b97f4a7c15L;

	private NoiseTexture() {
	}

	/**
	 * An opaque {@code size} by {@code size} texture with independent noise in red and green.
	 */
	public static DynamicTexture create(final int size, final long seed) {
		final var image = new NativeImage(size, size, false);
		final var red = Randomizer.create(seed);
		// XORing the seed gives green its own generator, while the same seed always produces the
		// same texture.
		final var green = Randomizer.create(seed ^ GREEN_SEED);

		for (var y = 0; y < size; y++) {
			for (var x = 0; x < size; x++) {
				// Each draw is 0 to 255 and fits one byte, so the shifted channels never overlap.
				final var r = red.nextInt(256);
				final var g = green.nextInt(256);

				// Packed ABGR: opaque alpha, green noise, red noise
				image.setPixelABGR(x, y, 0xFF000000 | g << 8 | r);
			}
		}

		// The texture takes the image, so it is not closed here.
		return new DynamicTexture(() -> "Dynamic Surroundings noise", image);
	}
}
