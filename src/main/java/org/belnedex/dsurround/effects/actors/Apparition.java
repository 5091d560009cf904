package org.belnedex.dsurround.effects.actors;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.config.ActorKind;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * A villager-shaped presence that glides between the four haunting points of its path, goes out when
 * a player comes close and reappears at the point farthest from them, and watches the player or
 * nearby creatures.
 *
 * @see ApparitionRoute
 */
public final class Apparition implements IActor {

    /**
     * Her height in blocks; presences whose feet differ by this much or more do not push apart.
     */
    static final float HEIGHT = 1.95F;

    /**
     * Fractions of HEIGHT between which her body fades in from the feet; see fade.
     */
    static final float FADE_FROM = 0.14F;
    static final float FADE_TO = 0.5F;

    /**
     * Horizontal distance within which a player makes her go out, in blocks.
     */
    static final double SHY_RANGE = 9.0;
    /**
     * Vertical band within which a player makes her go out, and how far below her feet a glance
     * looks.
     */
    private static final double SHY_HEIGHT = 4.0;
    /**
     * Length of a going out after a full SHOW_TICKS on show; shorter shows shorten it.
     */
    private static final float GO_OUT_TICKS = 20.0F;
    private static final float SHOW_TICKS = 50.0F;
    /**
     * Her gliding pace, in blocks a tick.
     */
    static final double SPEED = 0.055;
    /**
     * Close enough to a footing to turn toward the next one.
     */
    private static final double REACHED = 0.35;
    /**
     * How close two presences may stand before they push apart.
     */
    static final double ROOM = 0.8;
    /**
     * The largest push a presence takes in one tick, in blocks.
     */
    static final double NUDGE = 0.05;
    /**
     * How closely the tracked Y follows the route's Y in a step.
     */
    private static final double SETTLE = 0.2;
    /**
     * How fast the body turns, in degrees a tick.
     */
    private static final float BODY_TURN = 5.0F;
    /**
     * How fast the head leads the body.
     */
    private static final float HEAD_TURN = 6.0F;
    /**
     * How much the head may turn away from the body, in degrees; past this the body comes around.
     */
    static final float HEAD_LIMIT = 70.0F;
    /**
     * The distance within which she watches the player.
     */
    private static final double WATCH_RANGE = 20.0;
    /**
     * The horizontal reach within which creatures can draw her glance.
     */
    private static final double CREATURE_RANGE = 12.0;

    /**
     * A glance is held 40 to 120 ticks, both ends included.
     */
    private static final int MIN_GLANCE_TICKS = 40;
    private static final int MAX_GLANCE_TICKS = 120;
    /**
     * Where her eyes are above the ground her feet stand on.
     */
    private static final double EYES = 1.55;

    /**
     * How far above and below the current level ground at a haunting point is still searched for. A
     * point that fails the reach falls back to the column's ground.
     */
    private static final int FOOTING_ABOVE = 6;
    private static final int FOOTING_BELOW = 12;
    /**
     * How far below a column's top the ground may be and still be its ground.
     */
    private static final int GROUND_DEPTH = 48;

    private final ApparitionPath path;
    private final ApparitionLook look;
    /**
     * Seeded from the path seed, so her starting yaw and random glances repeat for the same path.
     */
    private final RandomSource random;
    /**
     * Reused by the block probes so that a tick does not allocate for them.
     */
    private final BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
    /**
     * The haunting points found unreachable, so that the same dead end is not searched twice.
     * Cleared when every point has failed.
     */
    private final boolean[] unreachable = new boolean[ApparitionPath.HAUNTS];
    /**
     * Ticks along the path; may start above zero when she is built partway through.
     */
    private int age;

    private double x;
    private double y;
    private double z;
    private double lastX;
    private double lastY;
    private double lastZ;
    private float bodyYaw;
    private float lastBodyYaw;
    private float headYaw;
    private float lastHeadYaw;
    private float headPitch;
    private float lastHeadPitch;

    /**
     * Offset added to the path's haunting point index.
     */
    private int shift;
    /**
     * The haunting point she is walking toward.
     */
    private int goal;
    /**
     * The block path to {@link #goal}, or {@code null} when she has none.
     */
    private long @Nullable [] route;
    /**
     * Where she is on the route.
     */
    private int step;

    /**
     * Ticks left to go out for, or zero while she is present.
     */
    private float goingOut;
    /**
     * Ticks she has been on show since she last went out, capped at {@link #SHOW_TICKS}; it scales
     * how long the next going out takes.
     */
    private float showing = SHOW_TICKS;

    private float glanceYaw;
    private float glancePitch;
    private int glanceUntil;

    private Apparition(final ApparitionPath path, final ApparitionLook look, final int age, final int haunt,
            final BlockPos footing) {
        this.path = path;
        this.look = look;
        this.age = age;
        // The constant keeps this generator apart from others seeded from the same path seed.
        this.random = Randomizer.create(path.seed() ^ 0x67686f7374L);
        this.goal = haunt;
        // Makes haunt() yield the chosen point at this age: path point 3 and haunt 1 give shift
        // floorMod(-2, 4) = 2.
        this.shift = Math.floorMod(haunt - path.hauntAt(age), ApparitionPath.HAUNTS);

        // Centred on the block; y is feet level, one above the floor block.
        this.x = this.lastX = footing.getX() + 0.5;
        this.y = this.lastY = footing.getY();
        this.z = this.lastZ = footing.getZ() + 0.5;
        this.bodyYaw = this.lastBodyYaw = this.random.nextFloat() * 360;
    }

    /**
     * Build her at the path's haunting point for this age, or the next one in order that has ground.
     * Null when none has.
     */
    @Nullable
    public static Apparition create(final Level level, final ApparitionPath path, final int age, final Biome biome) {
        final int first = path.hauntAt(age);
        // Tries points in order from the age's own, wrapping: first 2 tries 2, 3, 0, 1.
        for (int i = 0; i < ApparitionPath.HAUNTS; ++i) {
            final int haunt = Math.floorMod(first + i, ApparitionPath.HAUNTS);
            final BlockPos footing = ground(level, Mth.floor(path.hauntX(haunt)), Mth.floor(path.hauntZ(haunt)));

            if (footing != null)
                return new Apparition(path, ApparitionLook.of(level, biome, path.seed()), age, haunt, footing);
        }

        return null;
    }

    /**
     * Whether the column has ground she could stand on.
     */
    public static boolean canStart(final Level level, final double x, final double z) {
        return ground(level, Mth.floor(x), Mth.floor(z)) != null;
    }

    /**
     * The ground her feet would stand on over a column. Null when the column is unloaded or has no
     * standable ground.
     */
    @Nullable
    public static BlockPos ground(final Level level, final int x, final int z) {
        final BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos(x, 0, z);
        if (!level.hasChunkAt(probe)) {
            return null;
        }

        if (level.dimensionType().hasCeiling()) {
            // Under a ceiling the heightmap only finds the roof, so the ground is searched elsewhere.
            return RoofedGround.nearPlayer(level, height -> standable(level, probe, x, height, z)) instanceof Integer y
                    ? new BlockPos(x, y, z) : null;
        }

        final int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // At most GROUND_DEPTH blocks down, and never the bottom row, since standable reads the
        // block under y. With top 70 the last y tried is 22.
        for (int y = top; y >= Math.max(level.getMinY() + 1, top - GROUND_DEPTH); y--) {
            if (standable(level, probe, x, y, z)) {
                return new BlockPos(x, y, z);
            }
        }

        return null;
    }

    /**
     * Whether a person can stand at feet level y over the column: a solid non-leaf block or a fluid
     * under them and two clear blocks of space.
     */
    static boolean standable(final Level level, final BlockPos.MutableBlockPos probe, final int x, final int y,
            final int z) {
        // An unloaded column is never standable.
        if (!level.hasChunkAt(probe.set(x, y, z))) {
            return false;
        }

        final var below = level.getBlockState(probe.set(x, y - 1, z));
        // Any fluid below counts as floor, so she can stand on water; leaves never do, though they
        // collide.
        final boolean floor = !below.getFluidState().isEmpty()
                || (!below.getCollisionShape(level, probe).isEmpty() && !below.is(BlockTags.LEAVES));

        // Feet and head blocks must both be free of collision and fluid.
        return floor && clear(level, probe, x, y, z) && clear(level, probe, x, y + 1, z);
    }

    private static boolean clear(final Level level, final BlockPos.MutableBlockPos probe, final int x, final int y,
            final int z) {
        final var state = level.getBlockState(probe.set(x, y, z));
        return state.getFluidState().isEmpty() && state.getCollisionShape(level, probe).isEmpty();
    }

    @Override
    public ActorKind kind() {
        return ActorKind.APPARITION;
    }

    @Override
    public double x() {
        return this.x;
    }

    @Override
    public double z() {
        return this.z;
    }

    /**
     * Placement for a partial tick.
     */
    public Pose pose(final float partial) {
        // Going out starts at the alpha she had on show, so there is no jump: showing 25 gives
        // alpha 0.5, and goingOut 10, also 0.5.
        final float fade = this.goingOut > 0.0F ? this.goingOut / GO_OUT_TICKS : this.showing / SHOW_TICKS;
        // Fractional age, so bob and presence move smoothly between ticks.
        final float age = this.age + partial;
        return new Pose(
                Mth.lerp(partial, this.lastX, this.x),
                Mth.lerp(partial, this.lastY, this.y) + this.path.bob(age),
                Mth.lerp(partial, this.lastZ, this.z),
                Mth.rotLerp(partial, this.lastBodyYaw, this.bodyYaw),
                Mth.lerp(partial, this.lastHeadYaw, this.headYaw),
                Mth.lerp(partial, this.lastHeadPitch, this.headPitch),
                this.path.presence(age) * Mth.clamp(fade, 0.0F, 1.0F),
                this.look);
    }

    @Override
    public boolean tick(final ClientLevel level, final float particles) {
        // False once age reaches the lifetime; true while she lasts.
        if (++this.age >= this.path.lifetime()) {
            return false;
        }

        // Saved before any early return, so an unloaded tick draws her standing still.
        this.lastX = this.x;
        this.lastY = this.y;
        this.lastZ = this.z;
        this.lastBodyYaw = this.bodyYaw;
        this.lastHeadYaw = this.headYaw;
        this.lastHeadPitch = this.headPitch;

        // In an unloaded column she freezes but keeps ageing.
        if (!level.hasChunkAt(this.probe.set(Mth.floor(this.x), 0, Mth.floor(this.z)))) {
            return true;
        }

        final var player = GameUtils.getPlayer().orElse(null);

        // She keeps her distance first, and then decides where she is going, so a reappearance
        // is routed from where she now stands.
        this.keepAway(level, player);

        // The path's haunting point changed: route to the new one.
        final var haunt = this.haunt();
        if (haunt != this.goal) {
            this.setOff(level, haunt);
        }

        final var moving = this.glide();
        this.look(level, player, moving);

        return true;
    }

    /**
     * Which haunting point she is bound for now: the path's, offset by {@link #shift}.
     */
    private int haunt() {
        return Math.floorMod(this.path.hauntAt(this.age) + this.shift, ApparitionPath.HAUNTS);
    }

    /**
     * Route her to a haunting point. If it is unreachable on foot, it is marked so and the shift
     * advances to the next point; at most one route search is made per call. When every point is
     * marked, the marks are cleared and she stays without a route.
     */
    private void setOff(final ClientLevel level, final int haunt) {
        final var footing = probeOf(level);
        // Eased Y nears a block level without reaching it; the 0.01 lets 64.995 count as 65.
        final var from = BlockPos.containing(this.x, this.y + 0.01, this.z);
        var candidate = haunt;

        // Only one point is searched per call. Meeting a second unmarked point returns with the
        // shift advanced, and the next tick searches it, since haunt() then differs from goal.
        var searched = false;
        for (var tries = 0; tries < ApparitionPath.HAUNTS; ++tries) {
            if (!this.unreachable[candidate]) {
                if (searched) {
                    return;
                }

                searched = true;
                final var to = this.footingNear(level, candidate, from.getY());
                final var way = to == null ? null : ApparitionRoute.find(footing, from, to);

                if (way != null) {
                    this.goal = candidate;
                    this.route = way;
                    this.step = 0;
                    return;
                }

                this.unreachable[candidate] = true;
            }

            // Advancing the shift moves haunt() to the next point in order.
            this.shift = Math.floorMod(this.shift + 1, ApparitionPath.HAUNTS);
            candidate = this.haunt();
        }

        // Walled in or walled off: go nowhere and forget the refusals, so that they are tried again.
        Arrays.fill(this.unreachable, false);
        // After four advances the shift is back where it was, so goal matches haunt() and no
        // search runs until the path's point changes.
        this.goal = candidate;
        this.route = null;
    }

    /**
     * Where her feet would stand for a haunting point: the nearest standable level to nearY within
     * her reach, otherwise the column's ground. Null when the column is unloaded.
     */
    @Nullable
    private BlockPos footingNear(final ClientLevel level, final int haunt, final int nearY) {
        final var x = Mth.floor(this.path.hauntX(haunt));
        final var z = Mth.floor(this.path.hauntZ(haunt));
        if (!level.hasChunkAt(this.probe.set(x, 0, z))) {
            return null;
        }

        // Searches outward, alternating: nearY, +1, -1, +2, -2 and so on, up at most 6 and down at
        // most 12; up wins a tie.
        for (var d = 0; d <= FOOTING_BELOW; ++d) {
            if (d <= FOOTING_ABOVE && standable(level, this.probe, x, nearY + d, z)) {
                return new BlockPos(x, nearY + d, z);
            }
            if (d > 0 && standable(level, this.probe, x, nearY - d, z)) {
                return new BlockPos(x, nearY - d, z);
            }
        }

        // May itself be null, leaving her without a footing for the point.
        return ground(level, x, z);
    }

    /**
     * The footing test her route searches with.
     */
    private ApparitionRoute.Footing probeOf(final ClientLevel level) {
        return (x, y, z) -> standable(level, this.probe, x, y, z);
    }

    /**
     * Advance along the route at gliding pace. Returns whether she is moving.
     */
    private boolean glide() {
        final var route = this.route;
        if (route == null) {
            return false;
        }

        // Skips waypoints already within REACHED, but never the last, which she is brought to
        // exactly.
        while (this.step < route.length) {
            final var next = route[this.step];
            final double tx = BlockPos.getX(next) + 0.5;
            final double tz = BlockPos.getZ(next) + 0.5;

            final double dx = tx - this.x;
            final double dz = tz - this.z;
            final double distance = Math.sqrt(dx * dx + dz * dz);

            if (distance < REACHED && this.step < route.length - 1) {
                ++this.step;
                continue;
            }

            // Never overshoots: the final move shrinks to the distance left.
            final double move = Math.min(SPEED, distance);
            // Too close to give a direction: she stays put and her yaw is kept.
            if (distance > 1.0E-4) {
                this.x += dx / distance * move;
                this.z += dz / distance * move;
                this.bodyYaw = turnToward(this.bodyYaw, yawOf(dx, dz), BODY_TURN);
            }

            // Climbing a block is eased over ticks, not a blink.
            this.y += (BlockPos.getY(next) - this.y) * SETTLE;

            // The route ends once this move covers the last waypoint.
            if (this.step == route.length - 1 && distance <= move + 1.0E-4) {
                this.route = null;
            }

            return true;
        }

        // Reached only for a route with no steps, as step never passes the last index.
        this.route = null;
        return false;
    }

    /**
     * Turn the head toward the player or the current glance, both eased; the body comes around only
     * while standing and only when the head would pass its limit.
     */
    private void look(final ClientLevel level, @Nullable final Player player, final boolean moving) {
        float targetYaw;
        float targetPitch;

        final var eyeY = this.y + EYES;

        // A 3D distance, compared squared with no square root.
        if (player != null && Mth.lengthSquared(player.getX() - this.x, player.getEyeY() - eyeY,
                player.getZ() - this.z) < WATCH_RANGE * WATCH_RANGE) {
            targetYaw = yawOf(player.getX() - this.x, player.getZ() - this.z);
            targetPitch = pitchOf(player.getX() - this.x, player.getEyeY() - eyeY, player.getZ() - this.z);
        } else {
            if (this.age >= this.glanceUntil) {
                this.glance(level);
            }
            // Glance yaw is relative to the body, so it turns with her.
            targetYaw = this.bodyYaw + this.glanceYaw;
            targetPitch = this.glancePitch;
        }

        var relative = Mth.wrapDegrees(targetYaw - this.bodyYaw);
        // Half the usual rate, so the body lags the head.
        if (!moving && Math.abs(relative) > HEAD_LIMIT) {
            // Standing only: while moving the body faces the way she goes.
            this.bodyYaw = turnToward(this.bodyYaw, targetYaw, BODY_TURN * 0.5F);
        }

        // Recomputed after any body turn; the head stays within HEAD_LIMIT of the body.
        relative = Mth.clamp(Mth.wrapDegrees(targetYaw - this.bodyYaw), -HEAD_LIMIT, HEAD_LIMIT);
        this.headYaw = approach(this.headYaw, relative, HEAD_TURN);
        // Pitch is held within 40 degrees either way and eases at half the head's rate.
        this.headPitch = approach(this.headPitch, Mth.clamp(targetPitch, -40.0F, 40.0F), HEAD_TURN * 0.5F);
    }

    /**
     * Pick something to look at for the next while: usually a nearby creature, otherwise a random
     * direction.
     */
    private void glance(final ClientLevel level) {
        this.glanceUntil = this.age + MIN_GLANCE_TICKS + this.random.nextInt(MAX_GLANCE_TICKS - MIN_GLANCE_TICKS
                + 1);

        // The box reaches SHY_HEIGHT below her feet and 6 blocks above.
        final var near = new AABB(this.x - CREATURE_RANGE, this.y - SHY_HEIGHT, this.z - CREATURE_RANGE,
                this.x + CREATURE_RANGE, this.y + 6.0, this.z + CREATURE_RANGE);
        final var creatures = level.getEntitiesOfClass(LivingEntity.class, near,
                entity -> !(entity instanceof Player) && entity.isAlive());

        // With creatures near, one is chosen 60 percent of the time.
        if (!creatures.isEmpty() && this.random.nextFloat() < 0.6F) {
            final var creature = creatures.get(this.random.nextInt(creatures.size()));
            final double dx = creature.getX() - this.x;
            final double dy = creature.getEyeY() - (this.y + EYES);
            final double dz = creature.getZ() - this.z;

            this.glanceYaw = Mth.wrapDegrees(yawOf(dx, dz) - this.bodyYaw);
            this.glancePitch = pitchOf(dx, dy, dz);
        } else {
            // For no reason: somewhere around her.
            this.glanceYaw = (this.random.nextFloat() * 2.0F - 1.0F) * 80.0F;
            this.glancePitch = this.random.nextFloat() * 30.0F - 12.0F;
        }
    }

    /**
     * Go out when the player comes close, then reappear at the haunting point farthest from them.
     */
    private void keepAway(final ClientLevel level, @Nullable final Player player) {
        if (this.goingOut > 0.0F) {
            // Counts down one a tick; at zero she is fully out.
            if ((this.goingOut -= 1.0F) <= 0.0F) {
                this.goingOut = 0.0F;
                // Out entirely: start showing again from nothing, far from the player.
                this.showing = 0.0F;
                // With no player she reappears where she was.
                if (player != null) {
                    this.reappearFarFrom(level, player.getX(), player.getZ());
                }
            }
        } else {
            // Counted before the check, so showing is at least 1 here.
            this.showing = Math.min(SHOW_TICKS, this.showing + 1.0F);
            // Only a player at about her level counts.
            if (player != null && Math.abs(player.getY() - this.y) < SHY_HEIGHT
                    && Mth.lengthSquared(player.getX() - this.x, player.getZ() - this.z) < SHY_RANGE * SHY_RANGE)
                this.goingOut = GO_OUT_TICKS * Math.max(0.1F, this.showing / SHOW_TICKS);
        }
    }

    /**
     * Put her at the haunting point farthest from the given position whose ground admits a person,
     * with no route in hand. If none has ground, she stays where she is.
     */
    private void reappearFarFrom(final ClientLevel level, final double px, final double pz) {
        final var now = this.path.hauntAt(this.age);
        var bestShift = this.shift;
        BlockPos best = null;
        var far = -1.0;
        for (var shift = 0; shift < ApparitionPath.HAUNTS; ++shift) {
            final var haunt = Math.floorMod(now + shift, ApparitionPath.HAUNTS);
            // Squared distance is enough for comparing.
            final var distance = Mth.lengthSquared(this.path.hauntX(haunt) - px, this.path.hauntZ(haunt) - pz);
            // No farther than the best so far: skipped before its ground is probed; ties keep the
            // earlier point.
            if (distance <= far) {
                continue;
            }

            // Each point answers at its own ground; unloaded ground rules the point out.
            final var footing = ground(level, Mth.floor(this.path.hauntX(haunt)), Mth.floor(this.path.hauntZ(haunt)));
            if (footing != null) {
                far = distance;
                bestShift = shift;
                best = footing;
            }
        }
        if (best == null) {
            return;
        }

        // The shift is relative to the path's point at this age, so haunt() gives the chosen point
        // and no route search starts next tick.
        this.shift = bestShift;
        this.goal = this.haunt();
        this.route = null;
        this.x = this.lastX = best.getX() + 0.5;
        this.y = this.lastY = best.getY();
        this.z = this.lastZ = best.getZ() + 0.5;
        // She reappears facing the player.
        this.bodyYaw = this.lastBodyYaw = yawOf(px - this.x, pz - this.z);
        this.headYaw = this.lastHeadYaw = 0.0F;
    }

    /**
     * Push apart presences that stand too close: each of a pair steps away from the other, and only
     * onto footing it could stand on.
     */
    public static void makeRoom(final ClientLevel level, final List<Apparition> apparitions) {
        // Each pair once; a presence may be pushed by several neighbours in a tick, each up to
        // NUDGE.
        for (var i = 0; i < apparitions.size(); ++i) {
            final var a = apparitions.get(i);

            for (var j = i + 1; j < apparitions.size(); ++j) {
                final var b = apparitions.get(j);
                if (Math.abs(a.y - b.y) >= HEIGHT) {
                    // Different levels: not a meeting.
                    continue;
                }

                // XOR gives the pair the same tie breaker whichever comes first.
                final var push = separation(b.x - a.x, b.z - a.z, a.path.seed() ^ b.path.seed());
                if (push != null) {
                    // Applied at once, so later pairs see positions already moved.
                    a.nudge(level, -push[0], -push[1]);
                    b.nudge(level, push[0], push[1]);
                }
            }
        }
    }

    /**
     * The step each of a pair takes apart: none at {@link #ROOM} or beyond, otherwise half the
     * overlap, capped at {@link #NUDGE}. A pair on the same spot parts in a direction chosen from the
     * tie breaker.
     *
     * @return the (dx, dz) of each step, or null when the pair is clear of each other
     */
    static double @Nullable [] separation(final double dx, final double dz, final long tieBreak) {
        final double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance >= ROOM) {
            return null;
        }

        final double ux;
        final double uz;
        if (distance < 1.0E-4) {
            // Seeded from the pair, so a coincident pair parts in the same direction each time.
            final double theta = Randomizer.create(tieBreak).nextDouble() * Math.PI * 2;
            ux = Math.cos(theta);
            uz = Math.sin(theta);
        } else {
            ux = dx / distance;
            uz = dz / distance;
        }

        // Half the overlap each, capped: at 0.75 apart each steps 0.025; at 0.5 apart half the
        // overlap is 0.15, so each steps 0.05.
        final double push = Math.min(NUDGE, (ROOM - distance) * 0.5);
        return new double[]{ux * push, uz * push};
    }

    private void nudge(final ClientLevel level, final double dx, final double dz) {
        final var nx = this.x + dx;
        final var nz = this.z + dz;

        final var bx = Mth.floor(nx);
        // Same 0.01 lift as setOff, so eased Y counts at the level it is nearing.
        final var by = Mth.floor(this.y + 0.01);
        final var bz = Mth.floor(nz);
        if (bx == Mth.floor(this.x) && bz == Mth.floor(this.z)) {
            // Same block: no footing check needed.
        } else if (!standable(level, this.probe, bx, by, bz)) {
            // A wall or a drop: stay put.
            return;
        }

        this.x = nx;
        this.z = nz;
    }

    /**
     * Opacity at a height on her body: clear below {@link #FADE_FROM} of her height, solid above
     * {@link #FADE_TO}, smoothly in between.
     */
    static float fade(final float height) {
        // At height 0.624, a fraction 0.32 of HEIGHT, t is 0.5 and so is the opacity.
        var t = Mth.clamp((height / HEIGHT - FADE_FROM) / (FADE_TO - FADE_FROM), 0.0F, 1.0F);
        // Smoothstep: flat at both ends, so the fade starts and ends without a kink.
        return t * t * (3.0F - 2.0F * t);
    }

    static float yawOf(final double dx, final double dz) {
        // Radians to degrees; minus 90 makes facing +Z yaw 0, Minecraft's convention.
        return (float) (Mth.atan2(dz, dx) * 57.295776F) - 90.0F;
    }

    private static float pitchOf(final double dx, final double dy, final double dz) {
        // Negative when the target is above, as Minecraft pitch runs.
        return (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 57.295776F);
    }

    /**
     * From toward to, never more than most degrees away.
     */
    static float turnToward(final float from, final float to, final float most) {
        // Wraps the difference, so it turns the short way: from 170 toward -170 with most 5 gives
        // 175.
        return from + Mth.clamp(Mth.wrapDegrees(to - from), -most, most);
    }

    private static float approach(final float from, final float to, final float most) {
        // No wrapping: meant for head angles, which stay within HEAD_LIMIT and 40 degrees.
        return from + Mth.clamp(to - from, -most, most);
    }

    /**
     * Where she is, how she is turned, how visible she is and how she looks.
     */
    public record Pose(double x, double y, double z, float bodyYaw, float headYaw, float headPitch, float alpha,
                       ApparitionLook look) {
    }
}
