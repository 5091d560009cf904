package org.belnedex.dsurround.effects.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.belnedex.dsurround.lib.GameUtils;

/**
 * Floating damage numbers drawn at the hit point: each rises and drifts, grows
 * quickly, then shrinks and fades until its life runs out. Ages are measured
 * in game ticks from the system clock.
 */
public final class HealthPopoffs {

	/** Ticks to live. */
	static final float LIFE = 12.0F;
	/** Launch speed, blocks per tick. */
	static final float RISE = 0.12F;
	/** Downward acceleration, blocks per tick squared. */
	static final float GRAVITY = 0.032F;
	/** Scale applied to the sideways drift passed to add. */
	private static final float DRIFT = 0.015F;
	/** Base text scale, blocks per font pixel. */
	static final float SIZE = 0.024F;

	/** Size multiplier at the top of the grow. */
	static final float PEAK = 3.0F;
	/** Ticks spent growing to PEAK. */
	static final float GROW = 4.0F;
	/** Size multiplier reached at the end of life. */
	static final float END = PEAK * 0.4F;
	/** Fraction of life, at its end, over which the text fades. */
	static final float FADE = 0.25F;
	/** Alpha left at the end of the fade. */
	private static final float FADED = 0.15F;

	private static final int OUTLINE = 0xFF000000;
	private static final int FULL_BRIGHT = 0xF000F0;
	/**
	 * Cap on queued popoffs. add drops the oldest to stay at or under it.
	 */
	private static final int MAX = 64;

	/** Nanoseconds per game tick (20 ticks per second). */
	private static final float NANOS_PER_TICK = 1_000_000_000F / 20.0F;

	/**
	 * Entries are appended with increasing birth times, so the head is always the oldest.
	 */
	private static final ArrayDeque<Popoff> POPOFFS = new ArrayDeque<>();

	private record Popoff(FormattedCharSequence text, float halfWidth, int color, double x, double y, double z,
						  float driftX, float driftZ, long born) {
	}

	private HealthPopoffs() {
	}

	/**
	 * Adds a number at the given world position. The oldest one is dropped
	 * when the queue is full.
	 *
	 * @param color  text color; only the RGB part is kept
	 * @param driftX sideways drift along X, scaled by DRIFT
	 * @param driftZ sideways drift along Z, scaled by DRIFT
	 */
	static void add(final String text, final int color,
					final double x, final double y, final double z,
					final float driftX, final float driftZ) {
		if (POPOFFS.size() >= MAX) {
			// Drops the oldest so the newest hit is always shown.
			POPOFFS.pollFirst();
		}

		final FormattedCharSequence sequence = Component.literal(text).getVisualOrderText();
		final float halfWidth = GameUtils.getTextRenderer().width(sequence) / 2.0F;
		POPOFFS.addLast(new Popoff(
				sequence,
				halfWidth,
				color & 0x00FFFFFF,
				x, y, z,
				driftX * DRIFT,
				driftZ * DRIFT,
				System.nanoTime()));
	}

	/** Number of queued popoffs. */
	public static int count() {
		return POPOFFS.size();
	}

	public static void clear() {
		POPOFFS.clear();
	}

	/** Draws every live popoff as camera-facing text; called once per frame. */
	public static void submit(final SubmitNodeCollector collector, final CameraRenderState camera) {
		if (POPOFFS.isEmpty()) {
			return;
		}

		final long now = System.nanoTime();

		// Drop the ones that have outlived LIFE.
		while (!POPOFFS.isEmpty() && ageOf(POPOFFS.peekFirst(), now) >= LIFE) {
			POPOFFS.pollFirst();
		}

		final Font font = GameUtils.getMC().font;
		final float lineMiddle = font.lineHeight / 2F;

		final double camX = camera.pos.x;
		final double camY = camera.pos.y;
		final double camZ = camera.pos.z;
		final PoseStack poseStack = new PoseStack();

		for (final Popoff popoff : POPOFFS) {
			final float age = ageOf(popoff, now);
			final float scale = SIZE * sizeAt(age);
			// Alpha 1.0 maps to 255, and the end-of-fade 0.15 maps to 38.
			final int alpha = (int) (alphaAt(age) * 255.0F);

			poseStack.pushPose();
			poseStack.translate(
					popoff.x + popoff.driftX * age - camX,
					popoff.y + heightAt(age) - camY,
					popoff.z + popoff.driftZ * age - camZ);
			poseStack.rotate(camera.orientation);
			// Negative Y flips the text, because font Y grows downward.
			poseStack.scale(scale, -scale, scale);

			// Full bright; fill and background share the popoff's alpha.
			collector.submitText(
					poseStack,
					-popoff.halfWidth,
					-lineMiddle,
					popoff.text,
					false,
					Font.DisplayMode.NORMAL,
					FULL_BRIGHT,
					(alpha << 24) | popoff.color,
					0,
					(alpha << 24) | (OUTLINE & 0x00FFFFFF));

			poseStack.popPose();
		}
	}

	private static float ageOf(final Popoff popoff, final long now) {
		// Age in fractional ticks: 100,000,000 ns gives 2.0.
		return (now - popoff.born) / NANOS_PER_TICK;
	}

	/** Height above the hit point: a launch slowed by gravity. */
	static float heightAt(final float age) {
		// Peaks at age RISE / GRAVITY = 3.75 at 0.225 blocks. By age 12 it sits 0.864 below the
		// hit point.
		return RISE * age - 0.5F * GRAVITY * age * age;
	}

	/** Grows linearly to PEAK, then shrinks exponentially to END at the end of life. */
	static float sizeAt(final float age) {
		if (age <= GROW) {
			final float t = Math.max(0.0F, age) / GROW;
			return Mth.lerp(t, 1.0F, PEAK);
		}

		final float t = Math.min(1.0F, (age - GROW) / (LIFE - GROW));
		// Age 8 gives t = 0.5 and size 3 * sqrt(0.4), about 1.9. It ends at 1.2.
		return PEAK * (float) Math.pow(END / PEAK, t);
	}

	static float alphaAt(final float age) {
		// Fading starts at 9 ticks. Age 10.5 gives alpha 0.575.
		final float fadeFrom = LIFE * (1.0F - FADE);
		if (age <= fadeFrom) {
			return 1.0F;
		}

		final float t = Math.min(1.0F, (age - fadeFrom) / (LIFE - fadeFrom));
		return Mth.lerp(t, 1.0F, FADED);
	}
}
