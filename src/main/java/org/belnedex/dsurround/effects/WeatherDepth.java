package org.belnedex.dsurround.effects;

import net.minecraft.class_276;
import net.minecraft.class_310;

import org.belnedex.dsurround.lib.Library;

/**
 * Shared weather-pass setup: copies the scene depth into the weather target for subsystems that need it, behind a
 * fail-safe.
 */
public final class WeatherDepth {

	/**
	 * One fail-safe shared by every prepare call, so whatever state it keeps carries across
	 * frames.
	 */
	private static final RenderFailSafe FAIL_SAFE = new RenderFailSafe("the scene's depth for the weather", Library.LOGGER);

	private WeatherDepth() {
	}

	/**
	 * Copies the main target's depth into the weather target when requested and the weather target exists this
	 * frame.
	 */
	public static void prepare(final boolean needDepth) {
		if (!needDepth)
			return;

		final class_310 minecraftClient = class_310.method_1551();
		final class_276 weatherTarget = minecraftClient.field_1769.method_29363();
		// When there is no weather target this frame, there is nothing to copy into, so the copy
		// is skipped.
		if (weatherTarget == null)
			return;

		final class_276 mainTarget = minecraftClient.method_1522();
		// Only the copy runs under the fail-safe. Its second action is empty.
		FAIL_SAFE.run(() -> weatherTarget.method_29329(mainTarget), () -> {
		});
	}
}
