package org.belnedex.dsurround.effects.precipitation;

import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.libraries.ISoundLibrary;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.runtime.weather.StormSounds;
import org.belnedex.dsurround.runtime.weather.Wind;
import org.belnedex.dsurround.tags.BlockEffectTags;

public final class Landings {

    static final int MAX_DAMP_SPOTS_PER_TICK = 16;

    // Drop sizes between which the splash chance ramps from never to always.
    static final float NO_SPLASH_BELOW = 0.15F;
    static final float ALWAYS_SPLASH_FROM = 0.4F;

    static final double BLOWN_IN_REACH = 8.0D;
    static final int MAX_TRACES_PER_TICK = 32;

    static final float WINDOW_SEED_TRIES = 4.0F;
    static final float WINDOW_SEED_CALM_SHARE = 0.3F;
    static final float WINDOW_SEED_STILL = 0.05F;
    static final int WINDOW_SEED_RADIUS = 10;
    static final int WINDOW_SEED_HEIGHT = 6;
    static final int MAX_WINDOW_DEPTH = 8;
    static final double WINDOW_BOTTOM_MARGIN = 0.06D;
    static final double WINDOW_DRIP_MARGIN = 0.01D;
    static final double WINDOW_SILL_REACH = 0.3D;

    private final ITagLibrary tagLibrary;
    private final ISoundLibrary soundLibrary;
    private final Configuration.WeatherOptions options;

    private final BlockPos.MutableBlockPos landingPos = new BlockPos.MutableBlockPos();
    private final BlockPos.MutableBlockPos scanPos = new BlockPos.MutableBlockPos();

    // Calls since the last dust sound played.
    private int dustSoundTime;

    public Landings(final ITagLibrary tagLibrary, final ISoundLibrary soundLibrary, final Configuration.WeatherOptions options) {
        this.tagLibrary = tagLibrary;
        this.soundLibrary = soundLibrary;
        this.options = options;
    }

    /**
     * Handles this frame's landed drops: snow leaves flecks, rain leaves damp spots, splashes or smoke on hot
     * blocks, and blown-in drops are traced to the surface they strike.
     */
    public void splash(
            final ClientLevel level,
            final PrecipitationField field,
            final DampSpots dampSpots,
            final SnowFlecks flecks,
            final WindowStreaks streaks,
            final ParticleStatus particleSetting,
            final RandomSource random) {
        // Minimal particles skip all landing effects, including blown-in traces.
        if (particleSetting == ParticleStatus.MINIMAL) return;
        final var count = field.landings();
        final var step = landingStep(particleSetting);

        var spotCount = 0;
        // The damp-spot cap scales with the field's radius through forArea.
        final var maxSpots = PrecipitationField.forArea(MAX_DAMP_SPOTS_PER_TICK, field.radius());
        // One trace budget is shared by snow and rain blown-in landings. It keeps counting past
        // the limit, so after 32 traces every further blown-in landing is dropped.
        var budget = 0;
        for (int i = 0; i < count; i += step) {
            final var x = field.landingX(i);
            final var z = field.landingZ(i);

            if (field.landingBlownIn(i)) {
                if (field.landingIsSnow(i)) {
                    if (budget++ < MAX_TRACES_PER_TICK) this.blownIn(level, field, i, flecks, random);
                } else if (budget++ < MAX_TRACES_PER_TICK) {
                    this.rainBlownIn(level, field, i, dampSpots, streaks, random);
                }
                // Blown-in landings never fall through to the ground handling below.
                continue;
            }

            final var groundY = field.landingGround(i);
            // The landing ground is the first free height, so the struck block is one below it.
            final var landedOn = this.landingPos.set(Mth.floor(x), groundY - 1, Mth.floor(z));
            final var blockState = level.getBlockState(landedOn);
            final var fluidState = level.getFluidState(landedOn);

            // The higher of the collision shape's top under the landing point and the fluid surface.
            final var shapeTop = blockState.getCollisionShape(level, landedOn).max(Direction.Axis.Y, x - landedOn.getX(), z - landedOn.getZ());
            final var surfaceY = landedOn.getY() + surfaceTop(shapeTop, fluidState.getHeight(level, landedOn));
            if (field.landingIsSnow(i)) {
                // Snow leaves no fleck on fluids, hot blocks or blocks already tagged as snow.
                if (fluidState.isEmpty() && !isHot(blockState) && !blockState.is(BlockTags.SNOW)) {
                    flecks.add(x, surfaceY, z, field.landingSize(i), field.landingVariant(i), field.landingLight(i), random);
                }
            } else if (fluidState.is(FluidTags.LAVA) || isHot(blockState)) {
                level.addParticle(ParticleTypes.SMOKE, x, surfaceY, z, 0.0D, 0.0D, 0.0D);
            } else if (fluidState.isEmpty() && this.tagLibrary.is(BlockEffectTags.RAIN_ABSORBING, blockState)) {
                // Spots beyond the per-call cap are dropped silently; the counter keeps rising so
                // the check stays cheap.
                if (spotCount++ < maxSpots)
                    dampSpots.add(x, surfaceY, z, field.landingSize(i), random);
            } else if (!fluidState.isEmpty() || random.nextFloat() < splashChance(field.landingSize(i))) {
                // Fluids always splash; other surfaces only by chance, weighted by drop size.
                level.addParticle(ParticleTypes.RAIN, x, surfaceY, z, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    /**
     * Landing index step: every second landing on decreased particles, every landing otherwise.
     */
    static int landingStep(final ParticleStatus particleSetting) {
        return particleSetting == ParticleStatus.DECREASED ? 2 : 1;
    }

    /**
     * Traces a blown-in snow landing along its motion and leaves a fleck on the face it strikes.
     */
    private void blownIn(final ClientLevel level, final PrecipitationField field, final int i, final SnowFlecks flecks, final RandomSource random) {
        final var trace = trace(level, new Vec3(field.landingX(i), field.landingY(i), field.landingZ(i)),
                field.landingMotionX(i), field.landingMotionY(i), field.landingMotionZ(i));
        if (trace == null) return;

        // The face codes follow face(): 0 is top, 1 to 4 are sides and -1 is bottom.
        final byte face = face(trace.getDirection());
        if (face < 0) return; // bottom faces hold no snow
        if (face != 0 && !this.options.precipitation.enableSnowOnSides) return;

        final var pos = trace.getBlockPos();
        final var blockState = level.getBlockState(pos);
        if (!blockState.getFluidState().isEmpty() || isHot(blockState) || blockState.is(BlockTags.SNOW)) return;

        // Light is taken from the open cell the struck face looks into, since the solid block
        // itself would read dark.
        final var light = LightCoordsUtil.getLightCoords(level, this.landingPos.setWithOffset(pos, trace.getDirection()));
        final var impact = trace.getLocation();
        flecks.add(impact.x, impact.y, impact.z, face, field.landingSize(i), field.landingVariant(i), light, random);
    }

    /**
     * Traces a blown-in rain landing along its motion: a top face is handled like a falling drop's landing,
     * a window side face starts a streak.
     */
    private void rainBlownIn(final ClientLevel level,
                             final PrecipitationField field,
                             final int i,
                             final DampSpots dampSpots,
                             final WindowStreaks streaks,
                             final RandomSource random) {
        final var trace = trace(level, new Vec3(field.landingX(i), field.landingY(i), field.landingZ(i)),
                field.landingMotionX(i), field.landingMotionY(i), field.landingMotionZ(i));
        if (trace == null) return;

        // A top-face hit repeats the ground rules but is not counted against the damp-spot cap.
        if (trace.getDirection() == Direction.UP) {
            final var impact = trace.getLocation();
            final var blockState = level.getBlockState(trace.getBlockPos());
            if (isHot(blockState) || blockState.getFluidState().is(FluidTags.LAVA)) {
                level.addParticle(ParticleTypes.SMOKE, impact.x, impact.y, impact.z, 0.0D, 0.0D, 0.0D);
            } else if (blockState.getFluidState().isEmpty() && this.tagLibrary.is(BlockEffectTags.RAIN_ABSORBING, blockState)) {
                dampSpots.add(impact.x, impact.y, impact.z, field.landingSize(i), random);
            } else if (!blockState.getFluidState().isEmpty() || random.nextFloat() < splashChance(field.landingSize(i))) {
                level.addParticle(ParticleTypes.RAIN, impact.x, impact.y, impact.z, 0.0D, 0.0D, 0.0D);
            }
            return;
        }

        if (this.options.precipitation.enableWindowStreaks && trace.getDirection().getAxis().isHorizontal()) {
            final var blockState = level.getBlockState(trace.getBlockPos());
            if (!this.tagLibrary.is(BlockEffectTags.WINDOWS, blockState)) return;

            this.startStreak(level, trace.getBlockPos(), trace.getDirection(), trace.getLocation(), field.landingSize(i), streaks, random);
        }
    }

    /**
     * Starts streaks on randomly picked windows around the camera while it rains, on faces open to the rain
     * and preferably facing into the wind.
     */
    public void seedWindows(final ClientLevel level,
                            final IColumnSource columns,
                            final double camX,
                            final double camY,
                            final double camZ,
                            final float rain,
                            final Wind wind,
                            final WindowStreaks streaks,
                            final RandomSource random) {
        if (!this.options.precipitation.enableWindowStreaks || rain <= 0.0F) return;

        // Wind strength as a 0..1 fraction of full wind speed.
        final float windPower = Mth.clamp(wind.speed() / Wind.speedOfPercent(100), 0.0F, 1.0F);
        // For example, full rain in calm gives 4 × 1 × 0.3 = 1.2 tries, and full rain in full wind
        // gives 4.
        final float tries = WINDOW_SEED_TRIES * Math.min(rain, 1.0F)
                * Mth.lerp(windPower, WINDOW_SEED_CALM_SHARE, 1.0F);
        final var heads = AfterRainDrips.tries(tries, random.nextFloat());

        for (var t = 0; t < heads; t++) {
            // Uniform over the 21 columns from camera −10 to +10 inclusive.
            final int x = Mth.floor(camX) + random.nextInt(2 * WINDOW_SEED_RADIUS + 1) - WINDOW_SEED_RADIUS;
            final int z = Mth.floor(camZ) + random.nextInt(2 * WINDOW_SEED_RADIUS + 1) - WINDOW_SEED_RADIUS;
            final var window = findWindow(level, x, Mth.floor(camY), z);
            if (window == null) continue;

            final var face = windwardFace(wind.directionX(), wind.directionZ(), windPower, random.nextFloat(), random.nextInt(4));
            final var outside = window.relative(face);
            // The cell in front of the face must be open and rained on.
            if (!level.getBlockState(outside).getCollisionShape(level, outside).isEmpty()
                    || columns.groundHeight(outside.getX(), outside.getZ()) > outside.getY()
                    || columns.precipitation(outside.getX(), outside.getY(), outside.getZ()) != PrecipitationKind.RAIN) continue;

            // Random point on the face, traced from one block out back towards the glass.
            final double hx = 0.1D + random.nextDouble() * 0.8D;
            final double up = 0.25D + random.nextDouble() * 0.7D;
            final var hit = new Vec3(
                    face.getStepX() != 0 ? window.getX() + 0.5D + face.getStepX() : window.getX() + hx,
                    window.getY() + up,
                    face.getStepZ() != 0 ? window.getZ() + 0.5D + face.getStepZ() : window.getZ() + hx);

            // Only keep it when the trace actually strikes this window's face.
            final var pierced = trace(level, hit, -face.getStepX(), 0.0F, -face.getStepZ());
            // A hit on another block or another face, such as a neighbour pane, is discarded
            // rather than seeding the wrong window.
            if (pierced == null || pierced.getDirection() != face || !pierced.getBlockPos().equals(window)) continue;

            // Seeded streaks take a random size in 0..1 instead of a drop size.
            startStreak(level, window, face, pierced.getLocation(), random.nextFloat(), streaks, random);
        }
    }

    /**
     * The highest window block in the column, scanning from six blocks above to six blocks below the camera.
     *
     * @return the window, or null.
     */
    @Nullable
    private BlockPos findWindow(final ClientLevel level, final int x, final int y, final int z) {
        // Scanning top-down returns the highest window. The copy is needed because scanPos is
        // reused on the next call.
        for (int wy = y + WINDOW_SEED_HEIGHT; wy >= y - WINDOW_SEED_HEIGHT; wy--) {
            if (this.tagLibrary.is(BlockEffectTags.WINDOWS, level.getBlockState(this.scanPos.set(x, wy, z))))
                return this.scanPos.immutable();
        }
        return null;
    }

    /**
     * Picks the face the wind blows against, choosing between the X and Z faces in proportion to the wind's
     * components; in near calm any of the four sides.
     */
    static Direction windwardFace(final float windX, final float windZ, final float windPower, final float coin, final int corner) {
        // In near calm, corner 0..3 maps to one of the four horizontal directions.
        if (windPower < WINDOW_SEED_STILL) return Direction.from2DDataValue(corner);
        final float alongX = Math.abs(windX);
        final float alongZ = Math.abs(windZ);
        // The X face is chosen with probability |x| / (|x| + |z|). For example, wind (0.6, −0.8)
        // gives WEST about 43% of the time and SOUTH otherwise. Zero wind above the calm threshold
        // always takes a Z face.
        if (coin * (alongX + alongZ) < alongX)
            return windX > 0.0F ? Direction.WEST : Direction.EAST;
        return windZ > 0.0F ? Direction.NORTH : Direction.SOUTH;
    }

    /**
     * Starts a streak at a drop's impact on a window face, running down to the bottom of the glass below it.
     */
    private void startStreak(final ClientLevel level,
                             final BlockPos window,
                             final Direction face,
                             final Vec3 hit,
                             final float size,
                             final WindowStreaks streaks,
                             final RandomSource random) {
        final var depth = glassBelow(level, window, face, hit, blockState -> this.tagLibrary.is(BlockEffectTags.WINDOWS, blockState));
        // Depth 0 puts the bottom at the floor of the struck block itself.
        final var bottomY = window.getY() - depth;
        final var dripping = dripsOff(level, hit, face, bottomY);
        final int light = LightCoordsUtil.getLightCoords(level, this.landingPos.setWithOffset(window, face));

        // A dripping streak runs almost to the bottom edge; one stopping on a sill ends a little
        // higher.
        streaks.add(hit.x, hit.y, hit.z, face(face), dripping ? bottomY + WINDOW_DRIP_MARGIN : bottomY + WINDOW_BOTTOM_MARGIN, dripping, size, light, random);
    }

    /**
     * How many window blocks below the struck one continue the same flat face, up to {@link #MAX_WINDOW_DEPTH}.
     */
    static int glassBelow(final BlockGetter level,
                          final BlockPos window,
                          final Direction face,
                          final Vec3 hit,
                          final Predicate<BlockState> glass) {
        final boolean alongX = face.getAxis() == Direction.Axis.X;
        final double wallPlane = alongX ? hit.x : hit.z;
        final var ray = window.mutable();
        var depth = 0;
        // move() shifts the ray down before each test, so the block below is checked first and at
        // most eight blocks are examined.
        while (depth < MAX_WINDOW_DEPTH
                && glass.test(level.getBlockState(ray.move(Direction.DOWN)))) {
            // The probe starts a quarter block out from the face at mid-height of the lower block
            // and is traced back toward it.
            final var probe = new Vec3(
                    hit.x + 0.25D * face.getStepX(),
                    ray.getY() + 0.5D,
                    hit.z + 0.25D * face.getStepZ());
            final var probeHit = trace(level, probe, -face.getStepX(), 0.0F, -face.getStepZ());
            if (probeHit == null || probeHit.getDirection() != face || !probeHit.getBlockPos().equals(ray)) break;

            // The face below must lie in the same plane as the struck one.
            if (Math.abs((alongX ? probeHit.getLocation().x : probeHit.getLocation().z) - wallPlane) > 0.001D) break;
            depth++;
        }
        return depth;
    }

    /**
     * Whether a streak reaching the bottom of the glass drips off rather than stopping on a sill: false when a
     * surface lies just below, true when the wall below is recessed behind the glass or absent.
     */
    static boolean dripsOff(final BlockGetter level, final Vec3 hit, final Direction face, final int surfaceY) {
        final boolean alongX = face.getAxis() == Direction.Axis.X;
        final double wallPlane = alongX ? hit.x : hit.z;

        // The ray starts just outside the face and just above the streak's bottom, then goes
        // straight down.
        final var sillProbe = new Vec3(hit.x + 0.01D * face.getStepX(), surfaceY + 0.01D, hit.z + 0.01D * face.getStepZ());
        final var sill = trace(level, sillProbe, 0.0F, -1.0F, 0.0F);
        // A surface within 0.3 below the bottom acts as a sill, and the streak stops on it.
        if (sill != null && sill.getLocation().y >= surfaceY - WINDOW_SILL_REACH) return false;

        final var fall = new Vec3(hit.x + 0.25D * face.getStepX(), surfaceY - 0.05D, hit.z + 0.25D * face.getStepZ());
        final var wall = trace(level, fall, -face.getStepX(), 0.0F, -face.getStepZ());
        if (wall == null || wall.getDirection() != face) return true;
        // Negative when the wall below sits back from the glass plane.
        final double wallPlaneRel = ((alongX ? wall.getLocation().x : wall.getLocation().z) - wallPlane)
                * (alongX ? face.getStepX() : face.getStepZ());
        return wallPlaneRel < -0.001D;
    }

    /**
     * Casts a ray of {@link #BLOWN_IN_REACH} blocks and returns the block it strikes, or null when it misses,
     * starts inside a block or has no direction.
     */
    @Nullable
    static BlockHitResult trace(final BlockGetter level, final Vec3 origin, final float dirX, final float dirY, final float dirZ) {
        final float lengthSqr = dirX * dirX + dirY * dirY + dirZ * dirZ;
        final float length = Mth.sqrt(lengthSqr);
        // A zero motion vector cannot be normalised, so it counts as a miss.
        if (length <= 0F) return null;

        final var reach = origin.add(dirX / length * BLOWN_IN_REACH,
                dirY / length * BLOWN_IN_REACH,
                dirZ / length * BLOWN_IN_REACH);

        // Fluids also stop the ray, so drops can land on water and lava surfaces.
        final var hit = level.clip(new ClipContext(origin, reach, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, CollisionContext.empty()));
        // A ray starting inside a block is rejected rather than reporting that block.
        if (hit.getType() != HitResult.Type.BLOCK || hit.isInside()) return null;
        return hit;
    }

    /**
     * The face code of a direction: 0 top, 1-4 west, east, north, south, -1 bottom.
     */
    static byte face(final Direction side) {
        return switch (side) {
            case UP -> 0;
            case WEST -> 1;
            case EAST -> 2;
            case NORTH -> 3;
            case SOUTH -> 4;
            case DOWN -> -1;
        };
    }

    /**
     * Now and then plays a dust sound at a random dusty spot within the field's radius.
     */
    public void dustSound(
            final ClientLevel level,
            final PrecipitationField field,
            final IColumnSource columns,
            final double camX,
            final double camZ,
            final float rainGradient,
            final RandomSource random) {
        if (!this.options.storms.enableStormSounds || field.dustCount() == 0) return;
        // The timer counts every call that gets this far and resets only when a sound actually
        // plays.
        if (!StormSounds.isTimeForSound(random.nextInt(3), this.dustSoundTime++)) return;

        final int radius = field.radius();
        // After four misses no sound plays this call, and the timer keeps counting.
        for (int tries = 0; tries < 4; tries++) {
            final float angle = random.nextFloat() * Mth.TWO_PI;
            // The square root spreads picks evenly over the disc's area instead of bunching them
            // at the centre.
            final float point = radius * Mth.sqrt(random.nextFloat());
            final double pickX = camX + Mth.cos(angle) * point;
            final double pickZ = camZ + Mth.sin(angle) * point;
            if (!field.isDustAt(pickX, pickZ)) continue;

            this.dustSoundTime = 0;
            // The sound is placed just above the ground at that column.
            final double pickY = columns.groundHeight(Mth.floor(pickX), Mth.floor(pickZ)) + 0.1D;
            level.playLocalSound(pickX, pickY, pickZ, this.soundLibrary.getSound(StormSounds.DUST), SoundSource.WEATHER,
                    StormSounds.dustVolume(rainGradient), StormSounds.dustPitch(random.nextFloat()), false);
            return;
        }
    }

    /**
     * Magma blocks and lit campfires.
     */
    private static boolean isHot(final BlockState blockState) {
        return blockState.is(Blocks.MAGMA_BLOCK) || CampfireBlock.isLitCampfire(blockState);
    }

    /**
     * Chance that a drop of the given size splashes, ramping linearly between the two size bounds.
     */
    static float splashChance(final float size) {
        // For example, size 0.275 gives (0.275 − 0.15) / 0.25 = 0.5, while sizes ≤ 0.15 never
        // splash and sizes ≥ 0.4 always do.
        return Mth.clamp((size - NO_SPLASH_BELOW) / (ALWAYS_SPLASH_FROM - NO_SPLASH_BELOW), 0.0F, 1.0F);
    }

    /**
     * The surface height within the block; a full block when the measured top is not a positive finite value.
     */
    static double surfaceTop(final double shapeTop, final float fluidHeight) {
        final double top = Math.max(shapeTop, fluidHeight);
        // An empty shape with no fluid gives 0, and a non-finite top also falls back to a full
        // block height of 1.
        return Double.isFinite(top) && top > 0D ? top : 1D;
    }
}
