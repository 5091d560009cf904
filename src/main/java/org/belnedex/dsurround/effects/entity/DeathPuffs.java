package org.belnedex.dsurround.effects.entity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.effects.particles.DeathMist;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * Replaces the vanilla death cloud with a burst of mist puffs spread over the
 * entity's bounding box.
 */
public final class DeathPuffs {

	/**
	 * Holder class, so the configuration is resolved on the first call to replace rather than when
	 * DeathPuffs loads.
	 */
	private static final class ConfigHolder {
		static final Configuration.EntityEffects CONFIG = ContainerManager.resolve(Configuration.EntityEffects.class);
	}

	private static final IRandomizer RANDOM = Randomizer.current();

	/** Puffs per square block of silhouette area. */
	static final float PUFFS_PER_AREA = 7.0F;
	static final int MIN_PUFFS = 3;
	static final int MAX_PUFFS = 16;

	private static final float NORMAL_WIDTH = 0.6F;
	/** Squared distance beyond which no puffs are drawn. */
	private static final double PARTICLE_RANGE_SQ = 32.0 * 32.0;

	/** Initial speed away from the center. */
	private static final double BURST = 0.05;
	/** Upward drift added to every puff. */
	private static final double RISE = 0.015;

	private DeathPuffs() {
	}

	/**
	 * @return true when the vanilla cloud must not fire, because it was replaced
	 *         or is too far away to be seen. False leaves everything alone: the
	 *         effect is off, the entity is not in a client level, or particles
	 *         are minimal.
	 */
	public static boolean replace(final LivingEntity entity) {
		// Returning false lets the vanilla cloud play as usual.
		if (!ConfigHolder.CONFIG.enableDeathPuffs || !(entity.level() instanceof final ClientLevel level)) {
			return false;
		}

		final ParticleStatus particles = GameUtils.getGameSettings().particles().get();
		if (particles == ParticleStatus.MINIMAL) {
			return false;
		}

		// Too far away to be seen: suppress the vanilla cloud without drawing.
		final Vec3 eye = GameUtils.getMC().gameRenderer.mainCamera().position();
		// Beyond 32 blocks the cloud is dropped entirely: true is returned with nothing drawn.
		if (eye.distanceToSqr(entity.getX(), entity.getY(), entity.getZ()) > PARTICLE_RANGE_SQ) {
			return true;
		}

		final float width = entity.getBbWidth();
		final float height = entity.getBbHeight();

		// Half as many puffs at "Decreased" particles.
		int count = puffsFor(width, height);
		if (particles == ParticleStatus.DECREASED) {
			// Halving never goes below MIN_PUFFS, so 5 becomes 3 rather than 2.
			count = Math.max(MIN_PUFFS, count / 2);
		}

		// Width 0.6 gives 1.0, and width 1.4 gives about 1.53, clamped to 0.7..2.0.
		final float scale = Mth.clamp(Mth.sqrt(width / NORMAL_WIDTH), 0.7F, 2.0F);
		final double centerY = entity.getY() + height * 0.5;
		// Added straight to the particle engine.
		final ParticleEngine engine = GameUtils.getParticleManager();

		for (int i = 0; i < count; i++) {
			// Spread over the full bounding box.
			final double x = entity.getRandomX(1.0);
			final double y = entity.getRandomY();
			final double z = entity.getRandomZ(1.0);

			// Push each puff outward from the center with a little jitter; the
			// vertical push is halved.
			final double dx = x - entity.getX();
			final double dy = y - centerY;
			final double dz = z - entity.getZ();
			final double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
			// out * length equals BURST, so every puff leaves at the same speed whatever its
			// distance from the center. A puff at the center gets no push.
			final double out = length > 1.0E-4 ? BURST / length : 0.0;

			// Added directly to the particle engine.
			engine.add(DeathMist.create(
					level,
					x,
					y,
					z,
					dx * out + RANDOM.nextGaussian() * 0.01,
					dy * out * 0.5 + RISE + RANDOM.nextGaussian() * 0.005,
					dz * out + RANDOM.nextGaussian() * 0.01,
					scale));
		}

		return true;
	}

	/** Cloud size scales with the silhouette area. */
	static int puffsFor(final float width, final float height) {
		// Width 0.6 and height 1.95 give round(8.19) = 8, clamped to 3..16.
		return Mth.clamp(Math.round(PUFFS_PER_AREA * width * height), MIN_PUFFS, MAX_PUFFS);
	}
}
