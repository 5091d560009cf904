package org.belnedex.dsurround.effects.actors;

import java.util.Arrays;
import java.util.function.IntPredicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.belnedex.dsurround.config.ActorKind;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.effects.particles.WispGlow;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.tags.BlockEffectTags;

/**
 * A group of wisp lights hovering over the ground.
 *
 * <p>Positions are derived from the path and the age. The lights keep to the
 * ground: the floor is found from the heightmap down in an open world, and near
 * the player in a world with a ceiling. Each light's height eases towards the
 * ground under it rather than snapping to it.
 *
 * <p>A player close by puts the lights out; once they are out, the group moves
 * on to the haunt farthest from the player and shows again.
 */
public final class Wisp implements IActor {

    /** The colour of a wisp's light. */
    public record Glow(float red, float green, float blue) {}

    public static final Glow MARSH = new Glow(0.55F, 1.0F, 0.8F);
    public static final Glow SOUL = new Glow(0.35F, 0.9F, 1.0F);

    /** Distance within which a player sends the lights away. */
    private static final double SHY_RANGE = 8.0;

    /** Ticks the lights take to go out, and ticks to show fully again. */
    private static final float GO_OUT_TICKS = 15F;
    private static final float SHOW_TICKS = 40F;

    /** Odds a light lets a mote drift off, per tick, at full brightness and density. */
    private static final float MOTES = 0.12F;

    /** How much of a light's remaining gap to the ground it closes each tick. */
    private static final float SETTLE = 0.15F;

    /** The deepest the column is searched below the heightmap for a floor. */
    private static final int SCAN_DEPTH = 96;

    private final WispPath path;
    private final Glow glow;

    private final BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
    /** The particle for each light, or null when it has none. */
    private final WispGlow[] lights;
    /** Each light's eased ground level. */
    private final double[] lightY;
    /** The column each light last stood over, and the ground found there. */
    private final int[] lastX;
    private final int[] lastZ;
    private final int[] lastGround;

    /** Ticks of life. */
    private int age;

    /**
     * Added to the path's haunt, so changing it moves the whole group at once.
     * Only changed while the lights are out, so no light visibly leaps.
     */
    private int shift;

    /** Counts down from {@link #GO_OUT_TICKS} while the lights go out. */
    private float goingOut;
    /** Counts up toward {@link #SHOW_TICKS} while the lights are showing. */
    private float showing = SHOW_TICKS;

    public Wisp(WispPath path, int age, Glow glow) {
        this.path = path;
        this.age = age;
        this.glow = glow;
        final int count = path.lights();
        this.lights = new WispGlow[count];
        this.lightY = new double[count];
        this.lastX = new int[count];
        this.lastZ = new int[count];
        this.lastGround = new int[count];
        // A lastX of MIN_VALUE forces a ground search on each light's first tick; lastZ can stay
        // 0. A lastGround of MIN_VALUE means there is no earlier reading. A NaN lightY makes the
        // first ground found be taken as is.
        Arrays.fill(this.lastX, Integer.MIN_VALUE);
        Arrays.fill(this.lastGround, Integer.MIN_VALUE);
        Arrays.fill(this.lightY, Double.NaN);
    }

    /** Whether the ground here is tagged as wisp ground. */
    public static boolean canStart(Level level, ITagLibrary tags, double x, double z) {
        final BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        // MIN_VALUE as near means no earlier reading, so a roofed world searches near the player.
        final int ground = ground(level, probe, Mth.floor(x), Mth.floor(z), Integer.MIN_VALUE);
        return ground != Integer.MIN_VALUE
                && tags.is(BlockEffectTags.WISP_GROUNDS, level.getBlockState(probe.set(Mth.floor(x), ground, Mth.floor(z))));
    }

    /** The ground under a column. */
    public static int ground(Level level, int x, int z) {
        return ground(level, new BlockPos.MutableBlockPos(), x, z, Integer.MIN_VALUE);
    }

    /**
     * The floor under a column, or {@link Integer#MIN_VALUE} if none is found.
     * In a world with a ceiling, the floor with room above it is searched near
     * {@code near}, or near the player if there is no earlier reading; otherwise
     * the column is scanned down from the heightmap.
     */
    private static int ground(Level level, BlockPos.MutableBlockPos probe, int x, int z, int near) {
        if (!level.hasChunkAt(probe.set(x, 0, z))) {
            return Integer.MIN_VALUE;
        }
        if (level.dimensionType().hasCeiling()) {
            // A floor with a non-floor block above it, so there is one block of room. Each test
            // moves the shared probe.
            final IntPredicate floorWithRoom = y -> isFloor(level, probe.set(x, y, z))
                    && !isFloor(level, probe.set(x, y + 1, z));
            final Integer found = near == Integer.MIN_VALUE
                    ? RoofedGround.nearPlayer(level, floorWithRoom)
                    : RoofedGround.near(level, near, floorWithRoom);
            return found == null ? Integer.MIN_VALUE : found;
        }
        final int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
        // A top at 70 scans down to y = −26, or to the world's minimum level if that is higher.
        final int bottom = Math.max(level.getMinY(), top - SCAN_DEPTH);
        for (int y = top; y >= bottom; y--) {
            if (isFloor(level, probe.set(x, y, z))) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /** Any fluid, or a solid block that is not leaves. */
    private static boolean isFloor(Level level, BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        // && binds tighter than ||, so any fluid counts, waterlogged leaves included. Dry leaves
        // never count.
        return !state.getFluidState().isEmpty()
                || state.isSolid() && !state.is(BlockTags.LEAVES);
    }

    @Override
    public ActorKind kind() {
        return ActorKind.WISP;
    }

    /** The group's centre at the current age. */
    @Override
    public double x() {
        return this.path.groupX(haunt(), this.age);
    }

    @Override
    public double z() {
        return this.path.groupZ(haunt(), this.age);
    }

    /** The current haunt, offset by the shift. */
    private int haunt() {
        // floorMod keeps the haunt in 0..3 even when the sum is negative.
        return Math.floorMod(this.path.hauntAt(this.age) + this.shift, WispPath.HAUNTS);
    }

    @Override
    public boolean tick(ClientLevel level, float particles) {
        // Age advances before the test, so the last tick run is lifetime − 1.
        if (++this.age >= this.path.lifetime()) {
            return false;
        }
        // While unloaded, the age still advances but the lights and the keep-away timers stand
        // still.
        if (!level.hasChunkAt(this.probe.set(Mth.floor(x()), 0, Mth.floor(z())))) {
            return true; // not loaded here this tick, but the group lives on
        }

        keepAway();
        // Going out, this falls from 1 to 0 over 15 ticks. Showing, it climbs back, so 20 ticks in
        // gives 0.5.
        final float shown = this.goingOut > 0F ? this.goingOut / GO_OUT_TICKS : this.showing / SHOW_TICKS;
        final RandomSource random = level.getRandom();
        final ParticleEngine particleEngine = GameUtils.getParticleManager();
        final int haunt = haunt();

        for (int light = 0; light < this.lights.length; light++) {
            final double x = this.path.lightX(light, haunt, this.age);
            final double z = this.path.lightZ(light, haunt, this.age);
            final double ground = groundUnder(level, light, Mth.floor(x), Mth.floor(z));
            // The light's existing particle is neither moved nor removed.
            if (Double.isNaN(ground)) {
                continue; // no ground below this light
            }
            // Ease towards the ground rather than snapping to it.
            this.lightY[light] = Double.isNaN(this.lightY[light])
                    ? ground
                    : this.lightY[light] + (ground - this.lightY[light]) * SETTLE;
            // With SETTLE at 0.15, a 4-block drop closes 0.6 on the first tick. The lift rides on
            // the eased level. A particle setting of 0 forces brightness to 0, so no new light
            // particle is made.
            final WispGlow.Target target = new WispGlow.Target(x, this.lightY[light] + this.path.lift(light, this.age),
                    z, particles > 0F ? this.path.brightness(light, this.age) * shown : 0F);

            WispGlow wispGlow = this.lights[light];
            if (wispGlow == null || !wispGlow.isAlive()) {
                // No particle for a dark light; a new one starts dark and brightens as it moves.
                if (target.brightness() <= 0F) {
                    continue;
                }
                // The new particle starts dark at the light's spot; moveTo below then hands it the
                // real brightness.
                wispGlow = this.lights[light] = WispGlow.light(level, new WispGlow.Target(x, target.y(), z, 0F),
                        this.glow.red(), this.glow.green(), this.glow.blue());
                particleEngine.add(wispGlow);
            }
            wispGlow.moveTo(target);

            // A mote drifting off the light.
            if (random.nextFloat() < MOTES * target.brightness() * particles) {
                // At full brightness and density, a mote leaves a light on 12% of ticks, within
                // ±0.15 blocks of it.
                particleEngine.add(WispGlow.mote(level, x + (random.nextFloat() - 0.5F) * 0.3F, target.y(),
                        z + (random.nextFloat() - 0.5F) * 0.3F,
                        target.brightness(), this.glow.red(), this.glow.green(), this.glow.blue()));
            }
        }
        return true;
    }

    /**
     * A player within range starts the lights going out; once they are out, the
     * haunt is shifted away from the player and the lights show again.
     */
    private void keepAway() {
        if (this.goingOut > 0F) {
            // Once out, showing restarts at 0, so the lights fade in over 40 ticks. With no player
            // present, the shift is kept.
            if ((this.goingOut -= 1F) <= 0F) {
                this.goingOut = 0F;
                this.showing = 0F;
                // The lights are out: take the haunt farthest from the player.
                GameUtils.getPlayer().ifPresent(player -> this.shift = farthestFrom(player.getX(), player.getZ()));
            }
            // No range check while going out, so a player staying close cannot restart the count.
            return;
        }
        this.showing = Math.min(SHOW_TICKS, this.showing + 1F);
        GameUtils.getPlayer().ifPresent(player -> {
            // Squared distances avoid a square root; the limit is 64. Lights showing 10 of 40
            // ticks get 15 × 0.25 = 3.75 ticks to go out. The 0.1 floor keeps that at least 1.5.
            if (Mth.lengthSquared(player.getX() - x(), player.getZ() - z()) < SHY_RANGE * SHY_RANGE) {
                // Lights that were only partly showing go out faster.
                this.goingOut = GO_OUT_TICKS * Math.max(0.1F, this.showing / SHOW_TICKS);
            }
        });
    }

    /** The shift whose haunt is farthest from {@code x, z} now. */
    private int farthestFrom(double x, double z) {
        final int now = this.path.hauntAt(this.age);
        int best = this.shift;
        // Starting below any real distance means the first shift is always taken. On a tie the
        // earlier shift wins. Shifts count from hauntAt(age), so the result replaces the shift
        // outright.
        double far = -1.0;
        for (int shift = 0; shift < WispPath.HAUNTS; shift++) {
            final int haunt = Math.floorMod(now + shift, WispPath.HAUNTS);
            final double distance = Mth.lengthSquared(this.path.hauntX(haunt) - x, this.path.hauntZ(haunt) - z);
            if (distance > far) {
                far = distance;
                best = shift;
            }
        }
        return best;
    }

    /**
     * The level a light hovers at over its column, or NaN if there is no ground.
     * The ground is only searched again when the light moves to another column.
     */
    private double groundUnder(ClientLevel level, int light, int x, int z) {
        if (x != this.lastX[light] || z != this.lastZ[light]) {
            this.lastX[light] = x;
            this.lastZ[light] = z;
            // The last ground found is where a roofed search starts.
            this.lastGround[light] = ground(level, this.probe, x, z, this.lastGround[light]);
        }
        // The light sits 1.0 above a solid floor, or 0.9 above the base of a fluid block, just
        // under its top.
        final int ground = this.lastGround[light];
        if (ground == Integer.MIN_VALUE) {
            return Double.NaN;
        }
        // On top of a block, or just below the top of a fluid.
        return level.getFluidState(this.probe.set(x, ground, z)).isEmpty() ? ground + 1.0 : ground + 0.9;
    }
}
