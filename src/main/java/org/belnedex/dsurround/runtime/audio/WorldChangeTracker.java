package org.belnedex.dsurround.runtime.audio;

import it.unimi.dsi.fastutil.longs.LongCollection;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

import org.belnedex.dsurround.eventing.IBlockUpdates;
import org.belnedex.dsurround.eventing.IChunkLoad;
import org.belnedex.dsurround.eventing.IClientDisconnect;
import org.belnedex.dsurround.eventing.IConfigChangedEvent;
import org.belnedex.dsurround.eventing.IReloadEvent;
import org.belnedex.dsurround.lib.GameUtils;

/**
 * Process-wide signal that the world around the player changed -- a block in
 * the player's vicinity was replaced, or a chunk loaded near them -- so that
 * sources sampling those surroundings can re-sample.
 *
 * <p>A source remembers {@link #generation} when its work starts and redoes it
 * whenever the generation has since advanced. The counter is only incremented
 * once the listeners are {@link #register registered}.</p>
 */
public final class WorldChangeTracker {
	/**
	 * Changes within this many blocks of the player trigger a re-sample.
	 */
	static final int NEAR = 64;

	private static final AtomicLong GENERATION = new AtomicLong();
	private static final double CHUNK_REACH = 12.0D;
	private static boolean registered;

	private WorldChangeTracker() {
	}

	/**
	 * Subscribes to the block-update and chunk-load events. Idempotent; resource reloads, config
	 * changes and client disconnects also increment the generation counter.
	 */
	public static synchronized void register() {
		// The guard keeps repeated calls from subscribing each handler again.
		if (!registered) {
			registered = true;
			IBlockUpdates.EVENT.register(WorldChangeTracker::onBlockUpdates);
			IChunkLoad.EVENT.register((level, chunk) -> onChunkLoad(chunk));
			IReloadEvent.EVENT.register((rm, scope) -> changed());
			IConfigChangedEvent.EVENT.register(config -> changed());
			IClientDisconnect.EVENT.register(client -> changed());
		}
	}

	/**
	 * Without a player there is no position to measure against, so any block update counts as a
	 * change.
	 */
	private static void onBlockUpdates(final LongCollection positions) {
		final var opt = GameUtils.getPlayer();
		final Player player = opt.isPresent() ? opt.get() : null;
		if (player == null) {
			changed();
		} else {
			for (final var iter = positions.longIterator(); iter.hasNext(); ) {
				final long pos = iter.nextLong();
				// One increment marks the change, so the scan stops at the first nearby position.
				// Offsets run from the block's corner coordinates to the player's exact position.
				if (isNear(BlockPos.getX(pos) - player.getX(), BlockPos.getY(pos) - player.getY(), BlockPos.getZ(pos) - player.getZ())) {
					changed();
					break;
				}
			}
		}
	}

	/**
	 * The chunk is tested from its middle block, horizontally only. A chunk spans 8 blocks below
	 * and 7 above that middle on each axis, so its far corner is about 11.3 blocks away and
	 * CHUNK_REACH of 12 covers it.
	 */
	private static void onChunkLoad(final ChunkPos pos) {
		final var opt = GameUtils.getPlayer();
		final Player player = opt.isPresent() ? opt.get() : null;
		if (player == null || isNearColumn(pos.getMiddleBlockX() - player.getX(), pos.getMiddleBlockZ() - player.getZ(), CHUNK_REACH)) {
			changed();
		}
	}

	/**
	 * Whether a horizontal offset from the player lies within {@link #NEAR}
	 * plus the given reach, measured as a circle.
	 *
	 * @param dx horizontal X offset from the player
	 * @param dz horizontal Z offset from the player
	 * @param reach extra distance added to {@link #NEAR}
	 */
	static boolean isNearColumn(final double dx, final double dz, final double reach) {
		final double range = NEAR + reach;
		// Squared distances avoid a square root. With reach 12 the range is 76, so the bound is
		// 5776.
		return dx * dx + dz * dz <= range * range;
	}

	/**
	 * Whether a point offset from the player lies within {@link #NEAR}
	 * blocks. Spherical.
	 */
	static boolean isNear(final double dx, final double dy, final double dz) {
		// With NEAR at 64, the bound is 4096.
		return dx * dx + dy * dy + dz * dz <= (double) NEAR * NEAR;
	}

	/**
	 * The current generation. Work that began at generation {@code g} was
	 * computed against a world that may have changed since whenever this value
	 * exceeds {@code g}.
	 */
	public static long generation() {
		return GENERATION.get();
	}

	/**
	 * Signals that the world around the player may have changed; anything
	 * sampling it should redo that work.
	 */
	public static void changed() {
		// Readers only test whether the value grew since their snapshot, so extra increments for
		// one event are harmless.
		GENERATION.incrementAndGet();
	}

}
