package org.belnedex.dsurround.effects;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_761;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.belnedex.dsurround.lib.Library;

/**
 * Checks that the weather or particles render target is the one bound at a given point. When
 * another frame buffer is bound, a warning is logged once per call site and the expected target
 * is bound in its place.
 */
public final class TargetCheck {
	/**
	 * Call sites already warned about, keyed by the where string, so each site logs at most once
	 * per run.
	 */
	private static final Set<String> WARNED = new HashSet<>();

	private TargetCheck() {
	}

	public static void ensureWeather(String where) {
		if (class_310.method_29611()) {
			ensure(class_310.method_1551().field_1769.method_29363(), "weather's", where);
		}
	}

	public static void ensureParticles(String where) {
		if (class_310.method_29611()) {
			ensure(class_310.method_1551().field_1769.method_29362(), "particles'", where);
		}
	}

	// The bound frame buffer is read raw from GL and compared against the target's id.
	private static void ensure(@Nullable class_276 target, String name, String where) {
		// With no target there is nothing to compare against or bind.
		if (target == null)
			return;
		final int bound = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
		// The expected target is already bound: no warning and no rebind.
		if (bound == target.field_1476)
			return;
		// add returns false for a repeated site, so the warning is skipped but the rebind below
		// still runs on every call.
		if (WARNED.add(where)) {
			final class_310 mc = class_310.method_1551();
			final class_761 level = mc.field_1769;
			Library.LOGGER.warn("With Fabulous graphics the %s target should be bound before %s, but %s was; it was bound in its place. Please report this along with your mod list.", name, where, describe(bound, id(mc.method_1522()), id(level.method_29360()), id(level.method_29361()), id(level.method_29362()), id(level.method_29363()), id(level.method_29364())));
		}
		// Bind without touching the viewport.
		target.method_1235(false);
	}

	private static int id(@Nullable class_276 target) {
		// -1 marks an absent target; a bound id read from GL is never negative, so the two cannot
		// match.
		return target == null ? -1 : target.field_1476;
	}

	/** Names a stray framebuffer for the warning. */
	static String describe(int bound, int main, int translucent, int itemEntity, int particles, int weather, int clouds) {
		// Checked in order, 0 being GL's default framebuffer; if two targets share an id, the
		// first match names it.
		if (bound == 0)
			return "the default frame buffer";
		if (bound == main)
			return "the main target";
		if (bound == translucent)
			return "the translucent target";
		if (bound == itemEntity)
			return "the item entity target";
		if (bound == particles)
			return "the particles target";
		if (bound == weather)
			return "the weather target";
		if (bound == clouds)
			return "the clouds target";
		return "frame buffer " + bound + " (not one of the game's; likely another mod's)";
	}
}
