package org.belnedex.dsurround.effects.footprints;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.FootprintStyle;
import org.belnedex.dsurround.config.TrackedGround;
import org.belnedex.dsurround.config.block.BlockInfo;
import org.belnedex.dsurround.config.libraries.IBlockLibrary;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.effects.entity.EntityEffectBase;
import org.belnedex.dsurround.effects.entity.EntityEffectInfo;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.compat.IrisCompat;
import org.belnedex.dsurround.lib.seasons.ISeasonalInformation;
import org.belnedex.dsurround.tags.EntityEffectTags;

/**
 * Drives the footprints an entity leaves behind as it walks.
 *
 * <p>{@link StrideTracker} decides when a foot is planted; a print is then pressed into the ground
 * under that foot. The print's style comes from the entity's tags (or the configured style for
 * players), and its size from the entity's width and size tags. With tracked footprints enabled, the
 * feet can also carry ground such as snow, mud or water onto the blocks stepped on afterwards.
 */
public class FootprintEffect extends EntityEffectBase {

	/**
	 * The standing height of a normal person, in blocks, against which stride is scaled.
	 */
	private static final float NORMAL_HEIGHT = 1.8F;
	private static final float NORMAL_WIDTH = 0.6F;
	private static final double NORMAL_STRIDE = 1.25D;

	/** How far below the feet to probe for ground when none is found at the feet. */
	private static final double PROBE = 0.0625D;
	/** A surface within this much of the entity's feet reads as the ground being stood on. */
	private static final double SURFACE_TOLERANCE = 0.1D;
	/**
	 * The drawn top of the ground may sit this much above the entity's feet, as when a foot sinks into
	 * snow. Anything higher is not shown.
	 */
	private static final double MAX_SINK = 0.25D;

	/** The scale multiplier for a creature tagged as leaving large footprints. */
	static final float LARGE = 1.25F;
	/** The scale multiplier for a creature tagged as leaving small footprints. */
	static final float SMALL = 0.75F;
	/** The scale multiplier for a creature tagged as leaving tiny footprints. */
	static final float TINY = 0.5F;

	private final Configuration.EntityEffects config;
	private final IBlockLibrary blockLibrary;
	private final ITagLibrary tagLibrary;
	private final Footprints footprints;
	private final ISeasonalInformation seasons;
	private final StrideTracker strides = new StrideTracker();
	private final CarriedGround carried = new CarriedGround();
	/**
	 * The strength for the next tracked print, set on each step when tracked footprints are
	 * enabled.
	 */
	private float carriedStrength;

	/** The shape of the creature's prints, or {@code null} if it has none (players use the configured style). */
	@org.jetbrains.annotations.Nullable
	private FootprintStyle style;
	/** The entity's size multiplier, fixed when the effect is activated. */
	private float sizeBoost = 1F;

	public FootprintEffect(
			final Configuration.EntityEffects config,
			final IBlockLibrary blockLibrary,
			final ITagLibrary tagLibrary,
			final Footprints footprints,
			final ISeasonalInformation seasons) {
		this.config = config;
		this.blockLibrary = blockLibrary;
		this.tagLibrary = tagLibrary;
		this.footprints = footprints;
		this.seasons = seasons;
	}

	@Override
	public void activate(final EntityEffectInfo info) {
		// Resolve the print style and size multiplier once. Players take their style from the
		// configuration at each step instead.
		LivingEntity entity = info.getEntity();
		this.style = entity instanceof Player ? null : styleFor(entity);

		EntityType<?> type = entity.getType();
		// The first matching tag wins: large, then tiny, then small.
		if (this.tagLibrary.is(EntityEffectTags.FOOTPRINTS_LARGE, type))
			this.sizeBoost = LARGE;
		else if (this.tagLibrary.is(EntityEffectTags.FOOTPRINTS_TINY, type))
			this.sizeBoost = TINY;
		else if (this.tagLibrary.is(EntityEffectTags.FOOTPRINTS_SMALL, type))
			this.sizeBoost = SMALL;
		else
			this.sizeBoost = 1F;

		// A stride or carried ground from an earlier activation must not leak into this one.
		this.strides.reset();
		this.carried.clear();
	}

	/**
	 * The print shape a creature is tagged with, if any.
	 */
	@org.jetbrains.annotations.Nullable
	private FootprintStyle styleFor(final LivingEntity entity) {
		EntityType<?> type = entity.getType();
		// The first matching tag wins, so an entity with several gets the earliest one.
		if (this.tagLibrary.is(EntityEffectTags.FOOTPRINTS_SQUARE, type))
			return FootprintStyle.SQUARE;
		if (this.tagLibrary.is(EntityEffectTags.FOOTPRINTS_PAW, type))
			return FootprintStyle.PAW;
		if (this.tagLibrary.is(EntityEffectTags.FOOTPRINTS_HOOF, type))
			return FootprintStyle.HORSESHOE;
		if (this.tagLibrary.is(EntityEffectTags.FOOTPRINTS_BIRD, type))
			return FootprintStyle.BIRD;
		return null;
	}

	@Override
	public void tick(final EntityEffectInfo info) {
		LivingEntity entity = info.getEntity();

		// Riding, sleeping and spectating entities leave no prints.
		if (entity.isPassenger() || entity.isSleeping() || entity.isSpectator()) {
			// Resetting keeps a stride from carrying over once the entity walks again.
			this.strides.reset();
			return;
		}

		// Wading picks up water, which the feet carry onward
		if (entity.isInWater())
			this.carried.pickUp(TrackedGround.WATER);

		// Steps are counted from horizontal movement this tick, and only on dry ground.
		var step = this.strides.update(
				entity.getX() - entity.xo,
				entity.getZ() - entity.zo,
				entity.onGround() && !entity.isInWater(),
				strideFor(entity.getBbHeight()));

		// The stride is updated even when no print shows, so stepping stays in rhythm.
		if (step == StrideTracker.Step.NONE || !printsShow(entity))
			return;

		// Players use the configured style; other entities use their tagged one.
		FootprintStyle style = entity instanceof Player ? this.config.footprintStyle : this.style;
		if (style == null)
			return;

		// Both feet landed together: the left is pressed first, then the right.
		if (step == StrideTracker.Step.BOTH) {
			press(entity, style, false);
			press(entity, style, true);
		} else
			press(entity, style, this.strides.rightFoot());
	}

	/** Crouching and wading entities leave no prints. */
	private boolean printsShow(final LivingEntity entity) {
		if (entity.isCrouching() || entity.isInWater())
			return false;

		// An entity invisible to the player has no business leaving footprints the player can see
		var player = GameUtils.getPlayer();
		// With no player present, visibility is not checked.
		if (player.isPresent() && entity.isInvisibleTo(player.get()))
			return false;

		// No prints with minimal particles
		var particles = GameUtils.getGameSettings().particles().get();
		if (particles == ParticleStatus.MINIMAL)
			return false;

		// No prints while a shader pack is in use
		return !IrisCompat.isShaderPackInUse();
	}

	/**
	 * Presses a single print - one foot of one entity.
	 */
	private void press(
			final LivingEntity entity,
			final FootprintStyle style,
			final boolean rightFoot) {
		float width = entity.getBbWidth();
		float yaw = entity.yBodyRot;

		// Offset the foot sideways from the body's centre, so the left is always opposite the right
		double spread = spreadFor(width) * (rightFoot ? 1D : -1D);
		double radians = Math.toRadians(yaw);
		// Moves the foot along the line across the body, using the body's yaw.
		double footX = entity.getX() - Math.cos(radians) * spread;
		double footZ = entity.getZ() - Math.sin(radians) * spread;

		var level = entity.level();
		double feet = entity.getY();

		BlockPos pos = BlockPos.containing(footX, feet, footZ);
		var state = level.getBlockState(pos);
		boolean snow = this.seasons.isSnowCovered(pos, state);
		double y = surface(level, pos, state, feet, snow);

		// Feet exactly on a block top, say Y 64.0, fall in the air block at 64. Probing 0.0625
		// lower reaches the block at 63.
		if (Double.isNaN(y)) {
			// No surface at the feet; probe slightly below them
			pos = BlockPos.containing(footX, feet - PROBE, footZ);
			state = level.getBlockState(pos);
			snow = this.seasons.isSnowCovered(pos, state);
			y = surface(level, pos, state, feet, snow);
		}

		float size = scaleFor(width) * this.sizeBoost;

		if (!this.config.enableTrackedFootprints) {
			// Tracked footprints are disabled: only plain prints are pressed
			if (!Double.isNaN(y))
				this.footprints.add(level, footX, y, footZ, yaw, size, style, rightFoot, pos, state, snow);
			return;
		}

		TrackedGround ground = step(level, pos, state, snow);

		// Carried ground prints where the block takes no print of its own, or where it shows on soft
		// ground; otherwise a plain print is pressed
		if (ground != null && (Double.isNaN(y) || ground.showsOnSoftGround())) {
			float strength = this.carriedStrength;
			if (Double.isNaN(y))
				y = hardSurface(level, pos, state, feet);
			if (!Double.isNaN(y))
				this.footprints.addTracked(level, footX, y, footZ, yaw, size, style, rightFoot, pos, state, ground, strength);
		} else if (!Double.isNaN(y))
			this.footprints.add(level, footX, y, footZ, yaw, size, style, rightFoot, pos, state, snow);
	}

	/**
	 * Updates what the feet carry for a step onto this block.
	 *
	 * @return the carried ground to print, or {@code null} if there is none to print
	 *
	 * @see CarriedGround
	 */
	@Nullable
	private TrackedGround step(final Level level, final BlockPos pos, final BlockState state, final boolean snow) {
		TrackedGround carrying = this.carried.ground();
		TrackedGround got = pickedUp(level, pos, state, snow);

		// Picking ground up usually prints nothing carried on this step, so the plain print is
		// pressed instead.
		if (got != null && replaces(got, carrying)) {
			this.carried.pickUp(got);
			// Mud from wet ground that tracks nothing itself prints at full strength right away
			if (got == TrackedGround.MUD && this.blockLibrary.getBlockInfo(state).tracks() == null) {
				this.carriedStrength = 1F;
				return got;
			}
			return null;
		}

		// The strength is stored before returning, so the next tracked print uses this step's
		// value.
		this.carriedStrength = this.carried.spend();
		return carrying;
	}

	/** Whether freshly picked up ground takes the place of what the feet are carrying. */
	static boolean replaces(final TrackedGround picked, @Nullable final TrackedGround carrying) {
		// Mud always wins, and so does the same ground again, which refreshes it. Ground that
		// shows on soft ground is otherwise kept until it is spent.
		return carrying == null || !carrying.showsOnSoftGround() || picked == carrying || picked == TrackedGround.MUD;
	}

	/**
	 * What a foot on this block picks up: the block's own tracked ground, then snow, then mud on wet
	 * ground, or nothing at all.
	 *
	 * @return the ground, or {@code null} if the block gives up nothing
	 */
	@Nullable
	private TrackedGround pickedUp(final Level level, final BlockPos pos, final BlockState state, final boolean snow) {
		BlockInfo info = this.blockLibrary.getBlockInfo(state);
		if (info.tracks() != null)
			return info.tracks();

		if (snow)
			return TrackedGround.SNOW;

		// Wetness is read at the block above the ground, and must reach 0.25 for mud.
		if (info.tracksMudWhenWet() && this.footprints.wetness(level, pos.above()) >= 0.25F)
			return TrackedGround.MUD;

		return null;
	}

	/** The top of a sturdy block near the feet, or NaN if there is none. */
	private static double hardSurface(final Level level, final BlockPos pos, final BlockState state, final double feet) {
		if (!state.isFaceSturdy(level, pos, Direction.UP))
			return Double.NaN;

		double y = pos.getY() + state.getCollisionShape(level, pos).max(Direction.Axis.Y);

		// Only a top within 0.1 of the feet counts. A sturdy block one step down gives NaN.
		return Math.abs(y - feet) <= SURFACE_TOLERANCE ? y : Double.NaN;
	}

	/** The top of the ground the foot steps onto, or NaN if there is nothing there to step onto. */
	private double surface(final Level level, final BlockPos pos, final BlockState state, final double feet, final boolean snowCovered) {
		// Only snow-covered blocks or blocks that take footprints are printed into
		if (!snowCovered && !this.blockLibrary.getBlockInfo(state).takesFootprints())
			return Double.NaN;

		// The collision shape is where the foot stands; the drawn shape is where the print goes
		VoxelShape collision = state.getCollisionShape(level, pos);
		VoxelShape rendered = state.getShape(level, pos);

		double y = pos.getY();
		// An empty collision shape stands on the block's floor.
		double block = collision.isEmpty() ? y : y + collision.max(Direction.Axis.Y);
		double top = rendered.isEmpty() ? block : y + rendered.max(Direction.Axis.Y);

		// Snow is drawn 0.125 above the block's top. A grass top at 64.0 prints at 64.125, still
		// within the 0.25 sink.
		if (snowCovered)
			top += 0.125D;

		return printHeight(feet, block, top);
	}

	/**
	 * The height to press a print on, or NaN to show none.
	 */
	static double printHeight(final double feet, final double block, final double top) {
		// The ground stands above the feet
		if (block > feet + SURFACE_TOLERANCE)
			return Double.NaN;

		// The drawn top is too far below or above the feet
		if (top < feet - SURFACE_TOLERANCE || top > feet + MAX_SINK)
			return Double.NaN;

		// With feet 64.0, block 64.0 and top 64.125 this returns 64.125. A top of 64.3 sits more
		// than 0.25 above the feet and gives NaN.
		return top;
	}

	/**
	 * The stride length for an entity of the given height, scaled from a normal person's.
	 */
	static double strideFor(final float height) {
		// A height of 0.9 gives 0.625. A height of 3.0 gives 2.08, which is clamped to 2.0.
		double stride = NORMAL_STRIDE * height / NORMAL_HEIGHT;
		return Mth.clamp(stride, 0.5D, 2.0D);
	}

	/** The distance from the centre of the body to a sole. */
	static double spreadFor(final float width) {
		// A width of 0.6 gives 0.2. A width of 0.1 gives 0.033, raised to 0.06. A width of 1.5 or
		// more gives 0.5.
		return Mth.clamp(width / 3D, 0.06D, 0.5D);
	}

	/** How big the print is - the square root of the width against a normal person's. */
	static float scaleFor(final float width) {
		// A width of 0.6 gives 1.0. A width of 1.4 gives 1.53, clamped to 1.3. A width of 0.15
		// gives 0.5.
		return Mth.clamp((float) Math.sqrt(width / NORMAL_WIDTH), 0.5F, 1.3F);
	}
}
