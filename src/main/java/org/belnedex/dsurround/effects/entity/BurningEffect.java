package org.belnedex.dsurround.effects.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.effects.particles.FlameSpark;
import org.belnedex.dsurround.effects.particles.FlameTongue;
import org.belnedex.dsurround.effects.particles.SmokePuff;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.compat.IrisCompat;
import org.belnedex.dsurround.lib.random.IRandomizer;
import org.belnedex.dsurround.lib.random.Randomizer;
import org.belnedex.dsurround.lib.system.ITickCount;
import org.belnedex.dsurround.mixinutils.OptionalHook;

/**
 * Draws an entity alight: flame tongues climbing the body, the occasional
 * puff of smoke near the top and the odd spark leaping off.
 * <p>
 * While drawing, the entity is registered in {@link BurningEntities}.
 */
public class BurningEffect extends EntityEffectBase {

	private static final IRandomizer RANDOM = Randomizer.current();

	/** Tongues per square block of silhouette area. */
	static final float TONGUES_PER_AREA = 2.5F;
	/**
	 * Below one tongue, roundRandomly still spawns one on that share of ticks, so small burners
	 * flicker rather than vanish.
	 */
	static final float MIN_TONGUES = 0.5F;
	static final float MAX_TONGUES = 8.0F;

	/** Reference bounding-box width the flame scale is measured against. */
	private static final float NORMAL_WIDTH = 0.6F;
	/** Flame scale at the reference width. */
	static final float ZOMBIE_SCALE = 1.35F;
	/**
	 * Flame scale follows the square root of width: 0.6 gives 1.35, and 1.4 gives 1.35 *
	 * sqrt(2.33), about 2.06.
	 */
	static final float MIN_SCALE = 0.8F;
	static final float MAX_SCALE = 2.4F;

	/** Distance within which the flame draws at full strength. */
	static final float NEAR = 8.0F;
	/** Share left at the edge of the effect range. */
	static final float FAR_SHARE = 0.4F;

	/**
	 * Flame tongues per tick across all burning entities, shared so that many
	 * burners at once are throttled.
	 */
	private static final float BUDGET_PER_TICK = 120.0F;
	/**
	 * Static, so every BurningEffect draws from this one budget.
	 */
	private static final FlameBudget BUDGET = new FlameBudget(BUDGET_PER_TICK);

	private static final float SPAWN_HEIGHT = 0.8F;
	private static final float SPREAD = 0.25F;
	private static final float MAX_SPREAD = 0.5F;

	/**
	 * Tongues keep 90% of the entity's movement per tick, so they trail slightly behind a moving
	 * burner.
	 */
	private static final double FOLLOW = 0.9;

	private static final float SMOKE_CHANCE = 0.12F;
	private static final float SPARK_CHANCE = 0.06F;

	private final Configuration.EntityEffects config;
	private final ITickCount tickCount;
	/** Whether this entity is currently registered in BurningEntities. */
	private boolean drawing;

	public BurningEffect(final Configuration.EntityEffects config, final ITickCount tickCount) {
		this.config = config;
		this.tickCount = tickCount;
	}

	@Override
	public void deactivate(final EntityEffectInfo entityEffectInfo) {
		// Unregisters the entity, so it never stays in BurningEntities after the effect ends.
		this.setDrawing(entityEffectInfo.getEntityId(), false);
	}

	@Override
	public void tick(final EntityEffectInfo entityEffectInfo) {
		this.update(entityEffectInfo, 0.0F);
	}

	@Override
	public void tickDying(final EntityEffectInfo entityEffectInfo) {
		// Follow the corpse as it tips over.
		this.update(entityEffectInfo, tipped(entityEffectInfo.getEntity().deathTime));
	}

	private void update(final EntityEffectInfo entityEffectInfo, final float tipped) {
		final LivingEntity entity = entityEffectInfo.getEntity();

		// Anything other than a client level, or a failed draw check, unregisters the entity.
		if (entity.level() instanceof final ClientLevel level && this.drawsFor(entity)) {
			this.emit(level, entity, tipped);
			this.setDrawing(entityEffectInfo.getEntityId(), true);
		} else {
			this.setDrawing(entityEffectInfo.getEntityId(), false);
		}
	}

	/**
	 * Updates BurningEntities only when the state flips, so the id is not
	 * added again on every tick.
	 */
	private void setDrawing(final int entityId, final boolean drawing) {
		// The flag is per instance, so each instance must track exactly one entity id.
		if (drawing == this.drawing) {
			return;
		}
		this.drawing = drawing;

		if (drawing) {
			BurningEntities.add(entityId);
		} else {
			BurningEntities.remove(entityId);
		}
	}

	private boolean drawsFor(final LivingEntity entity) {
		// The game decides whether the entity shows fire at all.
		if (!entity.displayFireAnimation()) {
			return false;
		}

		// Without the burning entities hook there is nothing to draw for.
		if (OptionalHook.BURNING_ENTITIES.status() == OptionalHook.Status.MISSING) {
			return false;
		}

		// Skip at minimal particles or when a shader pack is in use.
		if (GameUtils.getGameSettings().particles().get() != ParticleStatus.MINIMAL && !IrisCompat.isShaderPackInUse()) {

			final Minecraft mc = GameUtils.getMC();
			// Don't draw for the camera entity in first person.
			return !mc.options.getCameraType().isFirstPerson() || mc.getCameraEntity() != entity;
		}

		return false;
	}

	private void emit(final ClientLevel level, final LivingEntity entity, final float tipped) {
		final float width = entity.getBbWidth();
		// A corpse lying on its side is about as tall as it is wide. Width 0.6 and height 1.95 at
		// tipped 0.5 gives a height of about 1.28.
		final float height = Mth.lerp(tipped, entity.getBbHeight(), width);
		final float scale = scaleFor(width);

		// Nothing to draw when lava covers the whole body.
		final double lavaDepth = entity.isInLava() ? entity.getFluidHeight(FluidTags.LAVA) : 0.0;
		// The lava depth also serves as the floor for tongue and spark spawns below.
		if (lavaDepth >= height) {
			return;
		}

		// Half strength below "All" particles.
		final float strength = GameUtils.getGameSettings().particles().get() == ParticleStatus.ALL ? 1.0F : 0.5F;

		final Vec3 eye = GameUtils.getMC().gameRenderer.mainCamera().position();
		// This is a squared distance, which is what distanceShare expects.
		final double distanceSquared = eye.distanceToSqr(entity.getX(), entity.getY() + height * 0.5, entity.getZ());
		final float near = distanceShare(distanceSquared, this.config.entityEffectRange);

		final float requested = tonguesFor(width, height) * strength * near;
		final float tongues = BUDGET.share(this.tickCount.getTickCount(), requested);
		// A fresh roll per tick means a count such as 2.3 averages to 2.3 over many ticks.
		final int count = roundRandomly(tongues, RANDOM.nextFloat());

		// Fraction of full output this entity gets, including what the budget
		// cut; it scales the smoke and spark chances.
		final float fullness = strength * near * (requested > 0.0F ? tongues / requested : 1.0F);

		// Movement since the last tick; tongues are spread along it and follow it.
		final double vx = entity.getX() - entity.xo;
		final double vy = entity.getY() - entity.yo;
		final double vz = entity.getZ() - entity.zo;

		// Gaussian spread around the center, clamped to half the width either side.
		final double spread = width * SPREAD;
		final double reach = width * MAX_SPREAD;
		double speed;

		for (int i = 0; i < count; i++) {
			final double along = RANDOM.nextDouble();
			// Spawn points are spread along the path from the last tick's position to this one, so
			// fast movers leave no gaps.
			final double x = entity.xo + vx * along + Mth.clamp(RANDOM.nextGaussian() * spread, -reach, reach);
			final double z = entity.zo + vz * along + Mth.clamp(RANDOM.nextGaussian() * spread, -reach, reach);
			final double y = entity.yo + vy * along + lavaDepth +
					RANDOM.nextDouble() * Math.max(0.0, height * SPAWN_HEIGHT - lavaDepth);
			// Rise speed is multiplied by the flame scale below, so bigger flames climb faster.
			speed = 0.03 + RANDOM.nextDouble() * 0.03;

			this.addParticle(FlameTongue.create(
					level,
					x,
					y,
					z,
					vx * FOLLOW + (RANDOM.nextDouble() - 0.5) * 0.01,
					vy * FOLLOW + speed * scale,
					vz * FOLLOW + (RANDOM.nextDouble() - 0.5) * 0.01,
					scale,
					false));
		}

		if (RANDOM.nextFloat() < SMOKE_CHANCE * fullness) {
			final double x = entity.getX() + RANDOM.nextGaussian() * spread;
			final double z = entity.getZ() + RANDOM.nextGaussian() * spread;
			// Smoke rises at least 0.03 and only picks up upward movement, never downward.
			this.addParticle(SmokePuff.create(level, x, entity.getY() + height + 0.2, z, 0.03 + Math.max(0.0, vy), scale));
		}

		if (RANDOM.nextFloat() < SPARK_CHANCE * fullness) {
			final double x = entity.getX() + RANDOM.nextGaussian() * spread;
			final double z = entity.getZ() + RANDOM.nextGaussian() * spread;
			// Sparks start anywhere on the part of the body above the lava.
			final double y = entity.getY() + lavaDepth + RANDOM.nextDouble() * (height - lavaDepth);
			final double drift = 0.06;

			this.addParticle(FlameSpark.create(
					level,
					x,
					y,
					z,
					vx + (RANDOM.nextDouble() - 0.5) * drift,
					0.12 + RANDOM.nextDouble() * 0.1,
					vz + (RANDOM.nextDouble() - 0.5) * drift));
		}
	}

	/** Flame count scales with the silhouette area. */
	static float tonguesFor(final float width, final float height) {
		return Mth.clamp(TONGUES_PER_AREA * width * height, MIN_TONGUES, MAX_TONGUES);
	}

	static float scaleFor(final float width) {
		return Mth.clamp(ZOMBIE_SCALE * Mth.sqrt(width / NORMAL_WIDTH), MIN_SCALE, MAX_SCALE);
	}

	/** How far a dying entity has tipped over, from 0 upright to 1 on its side. */
	static float tipped(final int deathTime) {
		// Stays 0 for deathTime 0 and 1. deathTime 11 gives sqrt(0.8), about 0.89, and it reaches
		// 1 from deathTime 14 on.
		return Math.min(1.0F, Mth.sqrt(Math.max(0.0F, (deathTime - 1) / 20.0F * 1.6F)));
	}

	/** Full share within NEAR, fading to FAR_SHARE at the effect range. */
	static float distanceShare(final double distanceSquared, final int effectRange) {
		final double distance = Math.sqrt(distanceSquared);

		// The range check also keeps the division below from using a zero or negative span.
		if (distance <= NEAR || effectRange <= NEAR) {
			return 1.0F;
		}

		// Range 32 and distance 20 give t = 12 / 24 = 0.5, so the share is 0.7.
		final float t = (float) Math.min(1.0, (distance - NEAR) / (effectRange - NEAR));
		return Mth.lerp(t, 1.0F, FAR_SHARE);
	}

	/** Rounds a fractional count up at the matching rate, so spawns average out. */
	static int roundRandomly(final float count, final float roll) {
		// Truncates, then adds one when roll < fraction. For 2.3 with roll in [0, 1), that gives 3
		// about 30% of the time.
		final int whole = (int) count;
		return whole + ((roll < count - whole) ? 1 : 0);
	}
}
