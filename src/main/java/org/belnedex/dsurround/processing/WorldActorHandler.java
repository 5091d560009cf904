package org.belnedex.dsurround.processing;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.config.ActorEntry;
import org.belnedex.dsurround.config.ActorKind;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.config.libraries.ISoundLibrary;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.effects.actors.ActorPath;
import org.belnedex.dsurround.effects.actors.ActorSpawns;
import org.belnedex.dsurround.effects.actors.Apparition;
import org.belnedex.dsurround.effects.actors.ApparitionPath;
import org.belnedex.dsurround.effects.actors.ApparitionRenderer;
import org.belnedex.dsurround.effects.actors.Firespout;
import org.belnedex.dsurround.effects.actors.GroundVortex;
import org.belnedex.dsurround.effects.actors.IActor;
import org.belnedex.dsurround.effects.actors.VortexPath;
import org.belnedex.dsurround.effects.actors.Waterspout;
import org.belnedex.dsurround.effects.actors.Wisp;
import org.belnedex.dsurround.effects.actors.WispPath;
import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.eventing.IWorldRender;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.collections.ObjectArray;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.runtime.oracle.IDimensionOracle;
import org.belnedex.dsurround.runtime.weather.DustStorms;
import org.belnedex.dsurround.runtime.weather.UpperWind;
import org.belnedex.dsurround.sound.IAudioPlayer;
import org.belnedex.dsurround.sound.ISoundFactory;

/**
 * Starts and tracks the world actors: dust devils, snowspouts, waterspouts,
 * firespouts, wisps and apparitions.
 *
 * <p>Spawn chances are planned by {@link ActorSpawns} per cell and time slot
 * from the world seed. Once a planned actor comes into range, the biome's actor
 * entry decides whether the chance starts an actor.
 *
 * <p>A player can also {@linkplain #summon(Player, ActorKind, long) summon} an actor
 * a short way in front of them.
 */
public class WorldActorHandler extends AbstractClientHandler {

	/**
	 * Horizontal range within which actors are started.
	 */
	static final int RANGE = 160;

	/**
	 * Actors are kept until they move beyond this range.
	 */
	private static final int KEEP_RANGE = 192;

	/**
	 * Apparitions are started and kept at a shorter range.
	 */
	static final int APPARITION_RANGE = 48;
	private static final int APPARITION_KEEP_RANGE = 64;

	/**
	 * Share of the biome chance for each apparition chance in a cell, and the most
	 * apparitions active at once.
	 */
	static final List<Float> APPARITION_SHARES = List.of(1f, 0.5f, 0.25f);
	static final int APPARITION_MOST = 3;

	/**
	 * Wisp ranges in dimensions with a ceiling.
	 */
	static final int ROOFED_WISP_RANGE = 64;
	private static final int ROOFED_WISP_KEEP_RANGE = 80;

	/**
	 * How often to look for new actor starts, game ticks.
	 */
	private static final int CHECK_TICKS = 20;

	/**
	 * Summon spawns its actor this far in front of the viewer.
	 */
	private static final double SUMMON_AHEAD = 16.0D;

	public enum Summoned {
		/** The actor spawned. */
		STARTED,
		/** World actors are off, or the kind is disabled. */
		OFF,
		/** The chunk is not loaded, there is no fitting place, or no actor was made. */
		NO_PLACE
	}

	// Whether an actor of a type may start at a position.
	@FunctionalInterface
	private interface Placement {
		boolean canStart(ClientLevel level, double x, double z);
	}

	// Ground height of a column, used to look up the biome of an actor.
	@FunctionalInterface
	private interface Ground {
		int y(ClientLevel level, int x, int z);
	}

	@FunctionalInterface
	private interface PathMaker<P extends ActorPath> {
		P make(double x, double z, long seed, float windHeading);
	}

	@FunctionalInterface
	private interface Maker<P extends ActorPath> {
		@Nullable
		IActor make(ClientLevel level, P path, int startAge, Biome biome, @Nullable ISoundFactory sound);
	}

	/**
	 * Everything needed to plan, start and keep the actors of one kind.
	 */
	private record Type<P extends ActorPath>(int maxLifetime, PathMaker<P> path, @Nullable Identifier sound,
			Predicate<Configuration> enabled, boolean summonsAnywhere, Placement placement, Ground ground,
			Maker<P> maker,
			int range, int keepRange, List<Float> shares, int most, int roofedRange, int roofedKeepRange) {

		// Normal ranges everywhere, a single chance per cell and no limit on the count.
		Type(int maxLifetime, PathMaker<P> path, @Nullable Identifier sound, Predicate<Configuration> enabled,
				boolean summonsAnywhere, Placement placement, Ground ground, Maker<P> maker) {
			// Without this, kinds would get the normal ranges, a single chance per cell and no
			// limit on the count.
			this(maxLifetime, path, sound, enabled, summonsAnywhere, placement, ground, maker, RANGE, KEEP_RANGE,
					List.of(1f), Integer.MAX_VALUE, RANGE, KEEP_RANGE);
		}

		/** Start range, the roofed one in dimensions with a ceiling. */
		int range(Level level) {
			return level.dimensionType().hasCeiling() ? this.roofedRange : this.range;
		}

		/** Keep range, the roofed one in dimensions with a ceiling. */
		int keepRange(Level level) {
			return level.dimensionType().hasCeiling() ? this.roofedKeepRange : this.keepRange;
		}

		@Nullable
		public Identifier sound() {
			return this.sound;
		}
	}

	private final IBiomeLibrary biomeLibrary;
	private final ITagLibrary tags;
	private final IDimensionOracle dimension;
	private final ISoundLibrary soundLibrary;
	private final IAudioPlayer audioPlayer;

	private final Map<ActorKind, Type<?>> types = new EnumMap<>(ActorKind.class);
	private final int lifetimeSlots;

	private final ObjectArray<IActor> actors = new ObjectArray<>();
	// The planned chance key each started actor came from.
	private final Map<IActor, Long> chances = new IdentityHashMap<>();
	// Chance keys already handled, with the slot they were handled in.
	private final Long2LongOpenHashMap seen = new Long2LongOpenHashMap();
	// Paths of chances not handled yet, so each is made only once.
	private final Long2ObjectOpenHashMap<Pending> pending = new Long2ObjectOpenHashMap<>();
	private final int[] counts = new int[ActorKind.values().length];

	@Nullable
	private ClientLevel level;

	public WorldActorHandler(final IBiomeLibrary biomeLibrary, final ITagLibrary tags,
			final IDimensionOracle dimension, final ISoundLibrary soundLibrary, final IAudioPlayer audioPlayer,
			final Configuration config, final IModLog logger) {
		super("World Actors", config, logger);

		this.biomeLibrary = biomeLibrary;
		this.tags = tags;
		this.dimension = dimension;
		this.soundLibrary = soundLibrary;
		this.audioPlayer = audioPlayer;

		this.types.put(ActorKind.DUST_DEVIL, new Type<>(VortexPath.DUST_DEVIL.maxLifetime(),
				vortex(VortexPath.DUST_DEVIL), Constants.asId("actor/dust_devil"),
				c -> c.worldActorOptions.enableDustDevils, true,
				(level, x, z) -> GroundVortex.canStart(GroundVortex.DUST_DEVIL, level, tags, x, z),
				WorldActorHandler::heightmap,
				(level, path, startAge, biome, sound) -> new GroundVortex(GroundVortex.DUST_DEVIL, path, startAge,
						DustStorms.dustColor(biome, this.biomeLibrary), this.tags, sound, this.audioPlayer)));
		this.types.put(ActorKind.SNOWSPOUT, new Type<>(VortexPath.SNOWSPOUT.maxLifetime(),
				vortex(VortexPath.SNOWSPOUT), Constants.asId("actor/snowspout"),
				c -> c.worldActorOptions.enableSnowspouts, true,
				(level, x, z) -> GroundVortex.canStart(GroundVortex.SNOWSPOUT, level, tags, x, z),
				WorldActorHandler::heightmap,
				(level, path, startAge, biome, sound) -> new GroundVortex(GroundVortex.SNOWSPOUT, path, startAge,
						0xffffff, this.tags, sound, this.audioPlayer)));
		this.types.put(ActorKind.WATERSPOUT,
				new Type<>(VortexPath.WATERSPOUT.maxLifetime(), vortex(VortexPath.WATERSPOUT),
						Constants.asId("actor/waterspout"), c -> c.worldActorOptions.enableWaterspouts, false,
						(level, x, z) -> Waterspout.canStart(level, this.tags, x, z),
						WorldActorHandler::heightmap,
						(level, path, startAge, biome, sound) -> {
							// The waterspout's height is set from the surface at its current spot
							// on the path and the cloud height.
							final int surface = heightmap(level, Mth.floor(path.x(startAge)),
									Mth.floor(path.z(startAge)));
							return new Waterspout(
									path.withHeight(Waterspout.height(surface, this.dimension.getCloudHeight())),
									startAge, this.tags, sound, this.audioPlayer);
						}));
		this.types.put(ActorKind.FIRESPOUT, new Type<>(VortexPath.FIRESPOUT.maxLifetime(),
				vortex(VortexPath.FIRESPOUT), Constants.asId("actor/firespout"),
				c -> c.worldActorOptions.enableFirespouts, false, Firespout::canStart,
				(level, x, z) -> {
					final int surface = Firespout.lavaSurface(level, x, z);
					// Integer.MIN_VALUE means no lava surface was found, so the heightmap is used.
					return surface == Integer.MIN_VALUE ? heightmap(level, x, z) : surface;
				},
				(level, path, startAge, biome, sound) -> new Firespout(path, startAge, sound, this.audioPlayer)));
		this.types.put(ActorKind.WISP,
				new Type<>(WispPath.MAX_LIFETIME, (x, z, seed, wind) -> WispPath.of(x, z, seed), null,
						c -> c.worldActorOptions.enableWisps, true,
						(level, x, z) -> Wisp.canStart(level, this.tags, x, z),
						(level, x, z) -> {
							final int ground = Wisp.ground(level, x, z);
							return ground == Integer.MIN_VALUE ? heightmap(level, x, z) : ground;
						},
						(level, path, startAge, biome, sound) -> new Wisp(path, startAge,
								level.dimensionType().hasCeiling() ? Wisp.SOUL : Wisp.MARSH),
						RANGE, KEEP_RANGE, List.of(1f), Integer.MAX_VALUE, ROOFED_WISP_RANGE,
						ROOFED_WISP_KEEP_RANGE));
		this.types.put(ActorKind.APPARITION,
				new Type<>(ApparitionPath.MAX_LIFETIME, (x, z, seed, wind) -> ApparitionPath.of(x, z, seed), null,
						c -> c.worldActorOptions.enableApparitions
								&& c.scaryContent.allowScaryContent
								&& ApparitionRenderer.isUsable(),
						true, Apparition::canStart,
						(level, x, z) -> {
							final BlockPos ground = Apparition.ground(level, x, z);
							return ground == null ? heightmap(level, x, z) : ground.getY();
						},
						(level, path, startAge, biome, sound) -> Apparition.create(level, path, startAge, biome),
						APPARITION_RANGE, APPARITION_KEEP_RANGE, APPARITION_SHARES, APPARITION_MOST,
						APPARITION_RANGE, APPARITION_KEEP_RANGE));

		IWorldRender.EVENT.register(this::render);

		// Every kind needs a type. Later code calls types.get(kind) without a null check.
		if (this.types.size() != ActorKind.values().length)
			throw new IllegalStateException("A kind of world actor has no type");

		// Slots are counted in units of 1200 ticks, rounded up. For example, a longest lifetime of
		// 6000 ticks gives 5 slots, and 6001 would give 6. This sets how far back chances are
		// looked at and how long handled keys are kept.
		this.lifetimeSlots = Math
				.ceilDiv(this.types.values().stream().mapToInt(Type::maxLifetime).max().orElse(0), ActorSpawns.SLOT_TICKS);
	}

	@Override
	public void process(final Player player) {
		if (player.level() instanceof final ClientLevel level && enabled()) {
			follow(level);

			// Share of the particles the actors spawn, by the particle setting.
			final float particles = particleShare(GameUtils.getGameSettings().particles().get());

			this.actors.removeIf(actor -> {
				final boolean over = !actor.tick(level, particles);
				// Actors leave when their tick reports the end, when they pass the keep range, or
				// when their kind is turned off.
				if (over || !inRange(player, actor.x(), actor.z(), this.types.get(actor.kind()).keepRange(level))
						|| !kindEnabled(actor.kind())) {
					// Summoned actors have no chance key, so this gives null for them and nothing
					// is freed.
					final Long chance = this.chances.remove(actor);
					// An actor cut short while still running frees its chance key. That chance can
					// then start again later, at the age it would have by then. Actors that ended
					// on their own, or were already ending, keep their key seen so they never come
					// back.
					if (!over && !actor.isEnding() && chance != null)
						this.seen.remove(chance.longValue());
					// Counts must stay equal to the number of actors of each kind in the list.
					// Every add and remove is paired with a change here.
					this.counts[actor.kind().ordinal()]--;
					return true;
				}
				return false;
			});

			// This runs after the removals so only apparitions still active make room.
			makeRoom(level);

			final long time = level.getGameTime();
			if (time % CHECK_TICKS == 0)
				lookForNew(level, player, time);

		} else {
			// Leaving a client level, or turning actors off, drops all bookkeeping. Planned
			// chances can start again afterwards.
			clear();
		}
	}

	/**
	 * Once two or more apparitions are active, lets them make room among
	 * themselves.
	 */
	private void makeRoom(final ClientLevel level) {
		// With fewer than two apparitions there is nothing to make room between.
		if (count(ActorKind.APPARITION) < 2)
			return;

		final ArrayList<Apparition> apparitions = new ArrayList<>(APPARITION_MOST);
		for (final IActor actor : this.actors)
			if (actor instanceof Apparition apparition)
				apparitions.add(apparition);

		Apparition.makeRoom(level, apparitions);
	}

	/**
	 * Considers the spawn chances of every enabled kind in the cells around the
	 * player.
	 */
	private void lookForNew(final ClientLevel level, final Player player, final long time) {
		final long slot = ActorSpawns.slotOf(time);
		// Forget chances older than the longest actor lifetime.
		this.seen.long2LongEntrySet().removeIf(entry -> entry.getLongValue() < slot - this.lifetimeSlots);
		this.pending.long2ObjectEntrySet().removeIf(entry -> entry.getValue().slot() < slot - this.lifetimeSlots);

		final long worldSeed = level.getBiomeManager().biomeZoomSeed;
		// The cell bounds cover a square of RANGE around the player for every kind. Kinds with
		// shorter ranges are filtered later by their own range.
		final int minX = ActorSpawns.cellOf(player.getX() - RANGE);
		final int maxX = ActorSpawns.cellOf(player.getX() + RANGE);
		final int minZ = ActorSpawns.cellOf(player.getZ() - RANGE);
		final int maxZ = ActorSpawns.cellOf(player.getZ() + RANGE);

		for (final ActorKind kind : ActorKind.values()) {
			if (!kindEnabled(kind))
				continue;

			// Apparitions get three chances per cell, one for each share. The other kinds get one.
			final int chances = this.types.get(kind).shares().size();
			// Older slots are walked too, because a chance planned up to lifetimeSlots ago may
			// still have a live actor.
			for (long s = slot - this.lifetimeSlots; s <= slot; s++)
				for (int cx = minX; cx <= maxX; cx++)
					for (int cz = minZ; cz <= maxZ; cz++)
						for (int i = 0; i < chances; i++)
							consider(level, player, time, s, ActorSpawns.plan(worldSeed, cx, cz, s, kind, i));
		}
	}

	private void consider(final ClientLevel level, final Player player, final long time, final long slot,
			final ActorSpawns.Plan plan) {
		// Chances that have not reached their start tick, or were already handled, are skipped.
		if (time < plan.startTick() || this.seen.containsKey(plan.key()))
			return;
		consider(this.types.get(plan.kind()), level, player, time, slot, plan);
	}

	private <P extends ActorPath> void consider(final Type<P> type, final ClientLevel level, final Player player,
			final long time, final long slot, final ActorSpawns.Plan plan) {
		if (count(plan.kind()) >= type.most())
			return;

		// Reuse the path made when this chance was last considered.
		final Pending known = this.pending.get(plan.key());
		// The path is built once per chance key and reused on later checks. The wind heading it
		// uses comes from the chance's start tick, not the current time.
		final P path = known != null
				? (P) known.path()
				: type.path().make(plan.x(), plan.z(), plan.seed(), windHeading(plan.startTick()));
		if (known == null)
			this.pending.put(plan.key(), new Pending(path, slot));

		// The actor joins its path at the age it would have if it had started on time. For
		// example, start tick 1000 at time 1400 gives age 400.
		final int age = (int) (time - plan.startTick());
		// The chance is marked seen here even though nothing starts, so it is not looked at again.
		if (age >= path.lifetime()) {
			// The actor would already be gone; nothing to start.
			markSeen(plan.key(), slot);
			return;
		}

		final double x = path.x(age);
		final double z = path.z(age);
		// This return does not mark the chance seen. It is tried again on each check until it
		// comes into range or ages out.
		if (!inRange(player, x, z, type.range(level)) || !level.hasChunkAt(BlockPos.containing(x, 0, z)))
			// Out of range or the chunk is not loaded; the chance is looked at again later.
			return;

		// The chance is marked seen before the roll, so each chance rolls only once. A failed roll
		// or placement is not retried.
		markSeen(plan.key(), slot);

		final Biome biome = biomeAt(type, level, x, z);
		final ActorEntry entry = this.biomeLibrary.getBiomeInfo(biome).getActor(plan.kind());
		// The roll must be below the biome chance scaled by this chance's share. For example, a
		// chance of 0.2 on the second apparition chance (share 0.5) needs a roll below 0.1.
		if (entry == null || plan.roll() >= entry.chance() * type.shares().get(plan.index()) || !entry.matches())
			return;

		if (!type.placement().canStart(level, x, z))
			return;

		start(type, level, path, age, biome, plan.key());
	}

	/**
	 * Starts an actor of the kind a short way in front of the player.
	 */
	public Summoned summon(final Player player, final ActorKind kind, final long seed) {
		if (!(player.level() instanceof final ClientLevel level) || !enabled() || !kindEnabled(kind))
			return Summoned.OFF;

		follow(level);

		// At the limit, drop the first active actor of the kind to make room.
		if (count(kind) >= this.types.get(kind).most())
			for (int i = 0; i < this.actors.size(); i++) {
				final IActor actor = this.actors.get(i);
				if (actor.kind() == kind) {
					this.actors.remove(actor);
					this.chances.remove(actor);
					this.counts[kind.ordinal()]--;
					break;
				}
			}

		final Vec3 look = player.getLookAngle();
		// Only the horizontal part of the look direction is used, scaled to SUMMON_AHEAD. The
		// 1.0E-3 floor avoids dividing by zero when looking straight up or down. In that case the
		// spot comes closer to the player.
		final double length = Math.max(1.0E-3D, Math.sqrt(look.x * look.x + look.z * look.z));
		final double x = player.getX() + look.x / length * SUMMON_AHEAD;
		final double z = player.getZ() + look.z / length * SUMMON_AHEAD;

		return summon(this.types.get(kind), level, x, z, seed);
	}

	private <P extends ActorPath> Summoned summon(
			final Type<P> type, final ClientLevel level, final double x, final double z, final long seed) {
		if (!level.hasChunkAt(BlockPos.containing(x, 0, z)))
			return Summoned.NO_PLACE;
		// Kinds that summon anywhere skip the placement test. Only the chunk needs to be loaded.
		if (!type.summonsAnywhere() && !type.placement().canStart(level, x, z))
			return Summoned.NO_PLACE;

		// A summoned actor gets the given path seed, age 0 and no chance key. Removing it never
		// touches the seen keys.
		final P path = type.path().make(x, z, seed, windHeading(level.getGameTime()));
		return start(type, level, path, 0, biomeAt(type, level, x, z), null)
				? Summoned.STARTED
				: Summoned.NO_PLACE;
	}

	/**
	 * Makes the actor with the type's maker and tracks it. Returns false if no
	 * actor was made.
	 */
	private <P extends ActorPath> boolean start(
			final Type<P> type, final ClientLevel level, final P path, final int startAge, final Biome biome,
			@Nullable final Long chance) {
		// The sound factory is null when the type has no sound or the library has no factory for
		// it. Makers must accept null.
		final ISoundFactory sound = type.sound() == null
				? null
				: this.soundLibrary.getSoundFactory(type.sound()).orElse(null);

		final IActor actor = type.maker().make(level, path, startAge, biome, sound);
		if (actor == null)
			return false;

		this.actors.add(actor);
		this.counts[actor.kind().ordinal()]++;
		if (chance != null)
			this.chances.put(actor, chance);
		return true;
	}

	/**
	 * Biome at the type's ground height of the column.
	 */
	private static Biome biomeAt(final Type<?> type, final ClientLevel level, final double x, final double z) {
		final int bx = Mth.floor(x);
		final int bz = Mth.floor(z);
		// The biome is read at the type's ground height, not at a fixed height. Firespouts, wisps
		// and apparitions use their own ground height and fall back to the heightmap when none is
		// found.
		return level.getBiome(new BlockPos(bx, type.ground().y(level, bx, bz), bz)).value();
	}

	private static PathMaker<VortexPath> vortex(final VortexPath.Shape shape) {
		return (x, z, seed, windHeading) -> VortexPath.of(shape, x, z, seed, windHeading);
	}

	private static int heightmap(final ClientLevel level, final int x, final int z) {
		return level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
	}

	/**
	 * Upper wind heading on the day of the given tick.
	 */
	private static float windHeading(final long startTick) {
		return UpperWind.heading(UpperWind.dayOf(startTick));
	}

	private void render() {
		if (this.actors.isEmpty())
			return;

		final Minecraft minecraft = GameUtils.getMC();
		final float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
		final ArrayList<Apparition.Pose> poses = new ArrayList<>(APPARITION_MOST);
		for (final IActor actor : this.actors)
			if (actor instanceof final Apparition apparition)
				poses.add(apparition.pose(partialTick));

		if (!poses.isEmpty())
			ApparitionRenderer.draw(poses, minecraft.gameRenderer.mainCamera(),
					minecraft.gameRenderer.mainRenderTarget());
	}

	/**
	 * Number of active actors of the {@code kind}.
	 */
	public long count(final ActorKind kind) {
		return this.counts[kind.ordinal()];
	}

	private boolean enabled() {
		return this.config.worldActorOptions.enableWorldActors && GameUtils.isInGame()
				&& this.dimension.worldActors();
	}

	private boolean kindEnabled(final ActorKind kind) {
		return this.types.get(kind).enabled().test(this.config);
	}

	private boolean inRange(final Player player, final double x, final double z, final int range) {
		// Distances are compared squared, so no square root is needed. The range itself counts as
		// in range.
		return Mth.lengthSquared(x - player.getX(), z - player.getZ()) <= (double) range * range;
	}

	/**
	 * Share of the particles to spawn for a particle setting.
	 */
	static float particleShare(final ParticleStatus status) {
		return switch (status) {
			case ALL -> 1.0F;
			case DECREASED -> 0.4F;
			// With minimal particles, actors spawn no particles but still run.
			case MINIMAL -> 0.0F;
		};
	}

	/**
	 * Follows {@code level}: when it differs from the last one, everything is
	 * {@linkplain #clear() cleared} first.
	 */
	private void follow(final ClientLevel level) {
		// A new level drops the old one's actors and keys first, so they never mix between levels.
		if (level != this.level) {
			clear();
			this.level = level;
		}
	}

	/**
	 * Marks a chance as handled in the slot and drops its pending path.
	 */
	private void markSeen(final long key, final long slot) {
		this.seen.put(key, slot);
		this.pending.remove(key);
	}

	/**
	 * Path of a chance not handled yet, and the slot it was made in.
	 */
	private record Pending(ActorPath path, long slot) {
	}

	/**
	 * Drops all actors and the chance bookkeeping.
	 */
	private void clear() {
		this.actors.clear();
		this.chances.clear();
		this.seen.clear();
		this.pending.clear();
		Arrays.fill(this.counts, 0);
		this.level = null;
	}

	@Override
	public void onDisconnect() {
		clear();
	}

	@Override
	protected void gatherDiagnostics(final CollectDiagnosticsEvent event) {
		if (!this.actors.isEmpty()) {
			event.add(CollectDiagnosticsEvent.Section.Systems,
					"World actors: %d (%s)".formatted(this.actors.size(),
							Arrays.stream(ActorKind.values())
									.map(kind -> kind.getName() + " " + count(kind))
									.collect(Collectors.joining(", "))));
		}
	}
}
