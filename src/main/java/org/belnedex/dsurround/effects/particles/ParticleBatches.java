/*
 * Sends the game's particle-sheet events to one shared ParticleBatchGuard and gives it an OpenGl
 * adapter that reads and restores the live render state. The begun method tells the guard about
 * each sheet, rendered reports each particle, and isolates asks the guard whether a particle needs
 * its own draw. The isolated method draws that particle on its own and then has the guard put back
 * the state it saved. The beforeDraw and repairs methods pass straight through to the guard.
 */
package org.belnedex.dsurround.effects.particles;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_3999;
import net.minecraft.class_4588;
import net.minecraft.class_5944;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.belnedex.dsurround.mixinutils.MixinHelpers;

/**
 * The GL side of the particle-batch repair: connects {@link ParticleBatchGuard} to the game's
 * particle sheets and to the live render state it reads and restores.
 */
public final class ParticleBatches {
	/**
	 * The four sheets whose batches may be repaired; begun passes false for any other sheet.
	 */
	private static final Set<class_3999> GUARDED = Set.of(
			class_3999.field_17827,
			class_3999.field_17828,
			class_3999.field_17829,
			class_3999.field_17830);

	/**
	 * A single guard is shared by every static method here, so its saved state and repair count
	 * cover all sheets. Its messages go to the log as warnings, passed as an argument to a "%s"
	 * format.
	 */
	private static final ParticleBatchGuard GUARD = new ParticleBatchGuard(new OpenGl(),
			message -> MixinHelpers.LOGGER.warn("%s", message));

	private ParticleBatches() {
	}

	public static void begun(final class_3999 target, @Nullable final class_287 builder) {
		// The flag is true only when all three hold; for example, a null builder gives false
		// whatever the sheet or the config setting.
		GUARD.begun(target.toString(), builder != null && GUARDED.contains(target) && MixinHelpers.guardsConfig.repairParticleBatches);
	}

	public static void rendered(final Object particle) {
		GUARD.rendered(particle);
	}

	/**
	 * A single buffer, created with 1 << 14 = 16384 as its size argument, is reused by every
	 * isolated draw.
	 */
	private static final class_9799 ISOLATED = new class_9799(1 << 14);

	public static boolean isolates(final Object particle) {
		return GUARD.isolates(particle);
	}

	// Draws a particle into its own buffer, then restores the state saved by the guard.
	public static void isolated(final Consumer<class_4588> render) {
		// The finally block makes the guard restore its saved state even when render throws.
		try {
			final class_287 builder = new class_287(ISOLATED, class_293.class_5596.field_27382, class_290.field_1584);
			render.accept(builder);
			// A null mesh is skipped, so no draw call is made for it.
			final class_9801 mesh = builder.method_60794();
			if (mesh != null)
				class_286.method_43433(mesh);
		} finally {
			GUARD.restore();
		}
	}

	public static void beforeDraw() {
		GUARD.beforeDraw();
	}

	public static int repairs() {
		return GUARD.repairs();
	}

	// Reads and writes the live render state on behalf of the guard.
	private static final class OpenGl implements ParticleBatchGuard.Gl {
		@Override
		public ParticleBatchGuard.State read(final boolean full) {
			final class_5944 shader = RenderSystem.getShader();
			final int texture = RenderSystem.getShaderTexture(0);
			// A partial read captures only the shader and texture; blend is off and the four
			// factors are 0.
			if (!full)
				return new ParticleBatchGuard.State(shader, texture, false, 0, 0, 0, 0);
			return new ParticleBatchGuard.State(shader, texture,
					GL11.glIsEnabled(GL11.GL_BLEND),
					GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB),
					GL11.glGetInteger(GL14.GL_BLEND_DST_RGB),
					GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA),
					GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA),
					GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING));
		}

		@Override
		public void restore(final ParticleBatchGuard.State state) {
			final var shader = (class_5944) state.shader();
			RenderSystem.setShader(() -> shader);
			RenderSystem.setShaderTexture(0, state.texture());
			if (state.blend())
				RenderSystem.enableBlend();
			else
				RenderSystem.disableBlend();
			// These calls update RenderSystem's cached blend state, so its later calls match the
			// raw GL calls that follow.
			RenderSystem.blendFuncSeparate(state.srcRgb(), state.dstRgb(), state.srcAlpha(), state.dstAlpha());
			// Both RenderSystem's tracked state and the raw GL state are written.
			if (state.blend())
				GL11.glEnable(GL11.GL_BLEND);
			else
				GL11.glDisable(GL11.GL_BLEND);
			GL14.glBlendFuncSeparate(state.srcRgb(), state.dstRgb(), state.srcAlpha(), state.dstAlpha());
			// This binds the framebuffer id saved in the state.
			GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, state.framebuffer());
		}
	}
}
