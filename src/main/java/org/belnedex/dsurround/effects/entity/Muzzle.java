package org.belnedex.dsurround.effects.entity;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Where the mouth of an entity is in the world. Known types use a profile
 * built from model coordinates; others get one guessed from the bounding box.
 */
public final class Muzzle {

	/**
	 * Head geometry in blocks: how far forward and how high the neck pivot
	 * sits, and the mouth's forward and up offset from that pivot.
	 */
	public record Profile(double neckForward, double neckHeight, double mouthForward, double mouthUp,
						  boolean followsPitch) {

		/**
		 * Builds a profile from model pixel coordinates: values are divided by
		 * 16 and negated into the world frame (vanilla models face {@code -Z}),
		 * the pivot height measured down from 24 px, then scaled.
		 */
		static Profile model(final double neckForward,
							 final double neckHeight,
							 final double mouthForward,
							 final double mouthUp,
							 final double scale,
							 final boolean followsPitch) {
			// Cow arguments (-8, 4, -7, 2.5) give a neck 0.5 forward and 1.25 high, and a mouth
			// 0.4375 forward and -0.15625 up.
			return new Profile((-neckForward / 16.0) * scale, (24.0 - neckHeight) / 16.0 * scale,
					(-mouthForward / 16.0) * scale, -(mouthUp / 16.0) * scale, followsPitch);
		}

		static Profile model(final double neckForward,
							 final double neckHeight,
							 final double mouthForward,
							 final double mouthUp,
							 final double scale) {
			return model(neckForward, neckHeight, mouthForward, mouthUp, scale, true);
		}

		/** The unscaled, pitch-following common case. */
		static Profile model(final double neckForward,
							 final double neckHeight,
							 final double mouthForward,
							 final double mouthUp) {
			return model(neckForward, neckHeight, mouthForward, mouthUp, 1.0, true);
		}
	}

	/**
	 * Identity map, since each entity type is a single registered instance compared by reference.
	 */
	static final Map<EntityType<?>, Profile> PROFILES = new IdentityHashMap<>();

	static {
		// Mooshroom shares the cow's profile.
		final Profile cow = Profile.model(-8, 4, -7, 2.5);
		PROFILES.put(EntityTypes.COW, cow);
		PROFILES.put(EntityTypes.MOOSHROOM, cow);

		PROFILES.put(EntityTypes.SHEEP, Profile.model(-8, 6, -6, 1));
		PROFILES.put(EntityTypes.PIG, Profile.model(-6, 12, -9, 1.5));
		PROFILES.put(EntityTypes.GOAT, Profile.model(0, 14, -12.6, -1.45));

		// Donkey and mule share the horse's geometry at their own scales.
		final Profile horse = Profile.model(-12, 4, -9.56, -2.56, 1.1);
		PROFILES.put(EntityTypes.HORSE, horse);
		PROFILES.put(EntityTypes.DONKEY, Profile.model(-12, 4, -9.56, -2.56, 0.87));
		PROFILES.put(EntityTypes.MULE, Profile.model(-12, 4, -9.56, -2.56, 0.92));

		// Trader llamas share the llama's profile.
		Profile llama = Profile.model(-6, 7, -10, -11);
		PROFILES.put(EntityTypes.LLAMA, llama);
		PROFILES.put(EntityTypes.TRADER_LLAMA, llama);

		PROFILES.put(EntityTypes.CAMEL, Profile.model(-10, 1, -21, -17));

		PROFILES.put(EntityTypes.WOLF, Profile.model(-7, 13.5, -5, 2));

		PROFILES.put(EntityTypes.FOX, Profile.model(-3, 16.5, -8, 3));

		// Cat and ocelot share the geometry; the cat draws smaller.
		PROFILES.put(EntityTypes.CAT, Profile.model(-9, 15, -4, 1, 0.8));
		PROFILES.put(EntityTypes.OCELOT, Profile.model(-9, 15, -4, 1));

		PROFILES.put(EntityTypes.POLAR_BEAR, Profile.model(-16, 10, -6, 2.5, 1.2));
		PROFILES.put(EntityTypes.PANDA, Profile.model(-17, 11.5, -6, 3));

		PROFILES.put(EntityTypes.SNIFFER, Profile.model(-19.48, 11.5, -20.5, -5.5));

		PROFILES.put(EntityTypes.ARMADILLO, Profile.model(-7, 19, -1.53, 3.7));

		// The hoglin's mouth does not follow the head pitch.
		PROFILES.put(EntityTypes.HOGLIN, Profile.model(-12, 2, -12.2, 14.55, 1, false));

		PROFILES.put(EntityTypes.RAVAGER, Profile.model(-11.5, 9, -14, -0.5));
	}

	private Muzzle() {
	}

	/**
	 * The mouth's world position. Profiled types are scaled by the entity's
	 * scale and age scale; other types get a profile guessed from the bounding
	 * box width and eye height, unscaled.
	 */
	public static Vec3 of(final LivingEntity entity) {
		Profile profile = PROFILES.get(entity.getType());
		double scale = 1.0;

		if (profile != null) {
			// Only profiled types are scaled. A guessed profile comes from the bounding box and
			// eye height, which already reflect the entity's size.
			scale = entity.getScale() * entity.getAgeScale();
		} else {
			profile = guess(entity.getBbWidth(), entity.getEyeHeight());
		}

		return position(entity.getX(), entity.getY(), entity.getZ(), entity.yBodyRot, entity.getYHeadRot(),
				entity.getXRot(), profile, scale);
	}

	/** A profile from the bounding box width and the eye height. */
	static Profile guess(final double width, final double eyeHeight) {
		// Neck pivot half the width forward at eye height, mouth a further quarter width forward
		// and 0.1 below.
		return new Profile(width * 0.5, eyeHeight, width * 0.25, -0.1, true);
	}

	/**
	 * The mouth's world position from the entity's position, body yaw, head
	 * yaw and pitch, without needing an entity instance.
	 */
	static Vec3 position(final double x, final double y, final double z,
						 final float yBodyRot, final float yHeadRot, final float xRot,
						 final Profile profile, final double scale) {

		final double yaw = Math.toRadians(yBodyRot);
		final double head = Math.toRadians(yHeadRot);
		// With followsPitch false, the mouth offset is used as profiled whatever the head pitch.
		final double pitch = profile.followsPitch() ? Math.toRadians(xRot) : 0.0;

		// Rotate the mouth offset about the neck pivot by the pitch.
		final double forward = profile.mouthForward() * Math.cos(pitch) + profile.mouthUp() * Math.sin(pitch);
		final double up = profile.mouthForward() * -Math.sin(pitch) + profile.mouthUp() * Math.cos(pitch);

		// The neck pivot turns with the body, the mouth with the head.
		final double neckForward = profile.neckForward() * scale;

		return new Vec3(
				x - Math.sin(yaw) * neckForward - Math.sin(head) * (forward * scale),
				y + (profile.neckHeight() + up) * scale,
				z + Math.cos(yaw) * neckForward + Math.cos(head) * (forward * scale));
	}
}
