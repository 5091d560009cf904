package org.belnedex.dsurround.processing;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.phys.AABB;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.effects.WaterRippleHandler;
import org.belnedex.dsurround.effects.particles.WaterFoam;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.logging.IModLog;

/**
 * Rings and foam around boats.
 * <p>
 * A boat under way leaves wake rings ahead of its bow, spaced by distance
 * travelled, and throws foam from both stern quarters once it is fast enough.
 * A still boat gets a plain ring every few seconds.
 */
public class BoatRingHandler extends AbstractClientHandler {
	// Ticks between rings on still water.
	static final int STILL_RING_TICKS = 40;
	// Below this speed, in blocks per tick, the boat counts as still.
	static final double MIN_WAKE_SPEED = 0.03;
	// Blocks between wake rings; the interval stretches as the speed falls.
	static final double WAKE_STEP = 1.2;
	// Distance ahead of the boat's centre, in blocks, where a wake ring is placed.
	private static final double BOW = 0.7;
	// Size of a ring on still water.
	private static final float RING_SIZE = 3;
	// Largest wake ring size.
	private static final float MAX_WAKE_SIZE = 5.5F;
	private static final float WAKE_START = 0.8F;

	// Below this speed no foam is thrown.
	static final double MIN_FOAM_SPEED = 0.1;

	private static final float FOAM_SCALE = 1.7F;

	// Distance behind the centre where foam spawns, and its sideways spread.
	private static final double STERN = 0.9;
	private static final double BEAM = 0.5;
	// Outward speed of thrown foam: a minimum plus a random extra.
	private static final double FOAM_MIN_SPEED = 0.03;
	private static final double FOAM_MORE_SPEED = 0.05;
	// Fraction of the boat's speed the foam keeps along the heading.
	private static final double FOAM_FOLLOW = 0.3;

	public BoatRingHandler(final Configuration config, final IModLog logger) {
		super("Boat Rings", config, logger);
	}

	@Override
	public void process(final Player player) {
		// No rings or foam at all when bobbing rings are off, rings are disabled, or particles are
		// set to minimal.
		if (!this.config.entityEffects.enableBobbingRings || !WaterRippleHandler.doRings() ||
				GameUtils.getGameSettings().particles().get() == ParticleStatus.MINIMAL) {
			return;
		}
		if (!(player.level() instanceof final ClientLevel level)) {
			return;
		}

		final var aabb = AABB.unitCubeFromLowerCorner(player.position())
				.inflate(this.config.entityEffects.entityEffectRange);
		for (final var boat : level.getEntitiesOfClass(AbstractBoat.class, aabb)) {
			// xo and zo hold last tick's position, so speed is horizontal blocks per tick.
			final var dx = boat.getX() - boat.xo;
			final var dz = boat.getZ() - boat.zo;
			final var speed = Math.sqrt(dx * dx + dz * dz);

			final var moving = speed >= MIN_WAKE_SPEED;
			// Foam is thrown every tick, independent of the ring interval.
			if (speed >= MIN_FOAM_SPEED) {
				// Dividing by speed is safe here because speed is at least 0.1.
				addFoam(level, boat.getX(), boat.getY(), boat.getZ(), dx / speed, dz / speed, speed, 1);
				addFoam(level, boat.getX(), boat.getY(), boat.getZ(), dx / speed, dz / speed, speed, -1);
			}
			final var due = ringDue(player.tickCount, boat.getId(),
					moving ? wakeTicks(speed) : STILL_RING_TICKS);
			if (due) {
				// Wake rings are placed BOW blocks ahead of the centre.
				final var bow = moving ? BOW / speed : 0;
				// dx / speed is the unit heading, so dx * bow lands exactly BOW blocks ahead. A
				// still boat gets bow 0 and rings at its centre, which also avoids dividing by a
				// speed near zero.
				final var ringX = boat.getX() + dx * bow;
				final var ringZ = boat.getZ() + dz * bow;
				// stillSurface is the gate: the ring only exists where it says so.
				final var surface = WaterRippleHandler.stillSurface(level, ringX, boat.getY(), ringZ);
				// This skips only the ring; this boat's foam has already been added.
				if (surface.isEmpty()) {
					continue;
				}
				if (moving) {
					WaterRippleHandler.createWakeRing(level, ringX, surface.getAsDouble(), ringZ, wakeSize(speed), dx, dz, WAKE_START)
							.ifPresent(GameUtils.getParticleManager()::add);
				} else {
					WaterRippleHandler.createRing(level, ringX, surface.getAsDouble(), ringZ, RING_SIZE, 0.35F)
							.ifPresent(GameUtils.getParticleManager()::add);
				}
			}
		}
	}

	// One bit of foam from a stern quarter, thrown outward and carried along
	// the heading. Side is 1 or -1.
	private static void addFoam(final ClientLevel level, final double x, final double y, final double z,
								final double dx, final double dz,
								final double speed, final double side) {
		// (-dz, dx) is the heading turned a quarter turn. Side flips it, so the two calls cover
		// opposite quarters.
		final double px = -dz * side, pz = dx * side;
		// Faster boats throw foam from farther back, up to STERN plus one tick's travel.
		final double reach = STERN + RANDOM.nextDouble() * speed;
		final double fx = x - dx * reach + px * BEAM * RANDOM.nextDouble();
		final double fz = z - dz * reach + pz * BEAM * RANDOM.nextDouble();

		final var surface = WaterRippleHandler.stillSurface(level, fx, y, fz);
		if (surface.isEmpty()) {
			return;
		}

		// Outward speed falls between 0.03 and 0.08.
		final double out = FOAM_MIN_SPEED + RANDOM.nextDouble() * FOAM_MORE_SPEED;
		// Example: a boat at 0.2 gives foam a forward speed of 0.06.
		final double follow = speed * FOAM_FOLLOW;
		GameUtils.getParticleManager().add(WaterFoam.create(level,
				fx, surface.getAsDouble(), fz,
				px * out + dx * follow,
				pz * out + dz * follow,
				FOAM_SCALE));
	}

	/**
	 * Whether a boat's ring is due at this tick.
	 * <p>
	 * Phased by entity id so that boats do not all ring on the same tick.
	 */
	static boolean ringDue(final int tick, final int id, final int interval) {
		// floorMod stays non-negative even when tick + id overflows into negatives. The interval
		// must be positive.
		return Math.floorMod(tick + id, interval) == 0;
	}

	/**
	 * Wake ring size, growing with speed up to {@link #MAX_WAKE_SIZE}.
	 */
	static float wakeSize(final double speed) {
		// Example: speed 0.03 gives 3.18, and speed 0.2 gives 4.2. The cap of 5.5 is reached at
		// about 0.417 blocks per tick.
		return Math.min(MAX_WAKE_SIZE, 3 + (float) speed * 6);
	}

	/**
	 * Ticks between rings for a boat at this speed, keeping the rings about
	 * {@link #WAKE_STEP} blocks apart.
	 */
	static int wakeTicks(final double speed) {
		// Example: speed 0.3 gives 1.2 / 0.3 = 4 ticks. At MIN_WAKE_SPEED 0.03 it gives 40,
		// matching STILL_RING_TICKS. Above 2.4 blocks per tick the quotient rounds to 0, and the
		// floor of 1 keeps ringDue from taking a modulus by zero.
		return Math.max(1, (int) Math.round(WAKE_STEP / speed));
	}
}
