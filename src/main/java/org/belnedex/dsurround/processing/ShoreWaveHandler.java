package org.belnedex.dsurround.processing;

import java.util.Arrays;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.libraries.ITagLibrary;
import org.belnedex.dsurround.effects.particles.ShoreFoam;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.runtime.weather.IWeatherSimulation;
import org.belnedex.dsurround.tags.FluidTags;

/**
 * Sends foam waves onto shores around the player.
 * <p>
 * Every column within {@link #RANGE} blocks of the player gets a pulse delay; when its pulse comes
 * up and the column is open water next to land, with open water stretching out away from the land,
 * a row of {@link ShoreFoam} particles is spawned along the waterline. Rain makes the waves come
 * more often, reach further and grow larger.
 */
public class ShoreWaveHandler extends AbstractClientHandler {

    // Ticks between waves at a column: calm weather and full storm
    static final int CALM_PULSE_TICKS = 120;
    static final int STORM_PULSE_TICKS = 80;

    /**
     * Blocks of x + z for each tick of a column's pulse delay.
     */
    private static final int PULSE_BLOCKS = 2;

    // Amplitudes, in ticks, of the two sines that offset the pulse delay
    static final float LONG_RIPPLE_TICKS = 12.0f;
    static final float SHORT_RIPPLE_TICKS = 5.0f;

    // Frequencies of the two sines along x and z
    private static final float LONG_RIPPLE_X = 0.27318197f;
    private static final float LONG_RIPPLE_Z = 0.2026834f;
    private static final float SHORT_RIPPLE_X = 0.5711987f;
    private static final float SHORT_RIPPLE_Z = 0.48332196f;

    // Scan radius around the player, in blocks
    static final int RANGE = 32;

    // Side of the square delay table: the full width of the scan
    private static final int SIDE = 2 * RANGE + 1;

    // How far out from the shore the water has to stay open
    static final int OPEN_WATER = 14;

    /**
     * Water is sampled 3, 6, 9 and 12 blocks out. The next step, 15, is past OPEN_WATER.
     */
    private static final int OPEN_WATER_STEP = 3;

    /**
     * Patches spread from -1 to +1 blocks along the waterline around the column centre.
     */
    private static final int WAVE_HALF_WIDTH = 1;

    // Spacing, in blocks, of the foam patches along the waterline
    private static final double CALM_PATCH_SPACING = 0.5;
    private static final double STORM_PATCH_SPACING = 0.2;
    // How much bigger each patch is under a storm
    private static final float STORM_PATCH_SCALE = 1.3f;
    // The chance a patch gets the storm's reach instead of the calm one
    static final float STRAY_SHARE = 0.2f;

    // How far the land's top may differ from the water level and still count as shore
    private static final int SHORE_RISE = 1;

    // Base lifetime of a foam particle, in ticks
    private static final int WAVE_TICKS = 70;

    // How far out over the water a foam particle starts: a base plus a random extra
    private static final double START_OUT = 1.5;
    private static final double START_OUT_MORE = 1.0;

    private final IWeatherSimulation weather;
    private final ITagLibrary tags;

    // Scratch, never allocated at scan time.
    private final BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();

    // Each column's pulse delay, cached in place of a map. The positions are stored with the delays
    // so a stale slot reads as a miss and is recomputed rather than read.
    private final int[] delays = new int[SIDE * SIDE];
    /**
     * Parallel to delays: a slot is valid only when both stored coordinates match the column asked
     * for.
     */
    private final int[] delayX = new int[SIDE * SIDE];
    private final int[] delayZ = new int[SIDE * SIDE];

    public ShoreWaveHandler(final IWeatherSimulation weather, final ITagLibrary tags, final Configuration config, final IModLog logger) {
        super("Shore Waves", config, logger);
        this.weather = weather;
        this.tags = tags;
        // Marks every slot empty. With zeros, column (0, 0) would match slot 0 and read a delay
        // never computed.
        Arrays.fill(this.delayX, Integer.MIN_VALUE);
    }

    @Override
    public void process(final Player player) {
        // Checked every tick: the option and the particle setting can change mid-game
        if (!this.config.blockEffects.enableBeachWaves) return;
        final ParticleStatus particleStatus = GameUtils.getGameSettings().particles().get();
        if (particleStatus == ParticleStatus.MINIMAL) return;
        if (!(player.level() instanceof final ClientLevel world)) return;

        final float rain = this.weather.rainLevel(world.getRainLevel(1.0f));
        // Same as pulseTicks(rain). For example, rain 0.5 gives 100 ticks.
        final int pulseTicks = (int) Mth.lerp(Mth.clamp(rain, 0.0f, 1.0f), CALM_PULSE_TICKS, STORM_PULSE_TICKS);
        final long gameTime = world.getGameTime();

        // On reduced particles only every other x column is scanned
        final boolean everyBlock = particleStatus == ParticleStatus.ALL;

        final int minX = player.getBlockX() - RANGE;
        final int maxX = player.getBlockX() + RANGE;
        final int minZ = player.getBlockZ() - RANGE;
        final int maxZ = player.getBlockZ() + RANGE;

        for (int x = minX; x <= maxX; x++) {
            // x & 1 tests even columns for negative x too, unlike x % 2.
            if (everyBlock || (x & 1) == 0) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (pulses(gameTime, this.delay(x, z), pulseTicks)) {
                        this.tryWave(world, x, z, rain);
                    }
                }
            }
        }
    }

    /**
     * The column's pulse delay, from the table, computed and stored on a miss. Two columns a
     * multiple of SIDE apart share a slot, so a miss overwrites the other column's entry.
     */
    private int delay(final int x, final int z) {
        // floorMod keeps the slot in range for negative coordinates; for example, x = -1 maps to
        // 64. The 65-wide scan gives each column in view its own slot.
        final int slot = Math.floorMod(x, SIDE) * SIDE + Math.floorMod(z, SIDE);
        if (this.delayX[slot] != x || this.delayZ[slot] != z) {
            this.delayX[slot] = x;
            this.delayZ[slot] = z;
            this.delays[slot] = pulseDelay(x, z);
        }

        return this.delays[slot];
    }

    private void tryWave(final ClientLevel world, int x, int z, float rain) {
        // Over open water with land next to it: then this column is the waterline
        final int waterY = world.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
        if (!this.isOpenWater(world, x, waterY, z)) return;

        // The first side with land and open water out the other way gets the wave. The return
        // below keeps it to one wave per column per pulse.
        for (final Direction shoreDirection : Direction.Plane.HORIZONTAL) {
            if (!this.isLand(world, x + shoreDirection.getStepX(), waterY, z + shoreDirection.getStepZ())) continue;

            // The water has to stay open away from the land, which rules out ponds and narrow rivers
            final Direction openWater = shoreDirection.getOpposite();
            if (!this.opensOut(world, x, waterY, z, openWater)) continue;

            // The surface is the block's y plus the fluid's height within it.
            final double surface = waterY + world.getFluidState(this.probe.set(x, waterY, z)).getHeight(world, this.probe);
            final double spacing = patchSpacing(rain);
            final float scale = patchScale(rain);
            // The shore direction turned a quarter turn, giving the axis along the waterline.
            final double alongX = -shoreDirection.getStepZ();
            final double alongZ = shoreDirection.getStepX();

            // Calm spacing 0.5 gives 5 patches (-1, -0.5, 0, 0.5, 1); storm spacing 0.2 gives
            // about 11.
            for (double across = -WAVE_HALF_WIDTH; across <= WAVE_HALF_WIDTH; across += spacing) {
                // Jittered along the front, so the patches do not stand in a straight line
                final double pxInit = x + 0.5 + (alongX * across) + (shoreDirection.getStepX() * 0.3) + ((RANDOM.nextDouble() - 0.5) * 0.3);
                final double pzInit = z + 0.5 + (alongZ * across) + (shoreDirection.getStepZ() * 0.3) + ((RANDOM.nextDouble() - 0.5) * 0.3);
                final int buoyX = Mth.floor(pxInit);
                final int buoyZ = Mth.floor(pzInit);
                // The jitter can push a patch into a neighbouring block, so that block must also
                // be open water with land beyond it.
                if (!this.isOpenWater(world, buoyX, waterY, buoyZ)) continue;
                if (!this.isLand(world, buoyX + shoreDirection.getStepX(), waterY, buoyZ + shoreDirection.getStepZ())) continue;

                // Each patch starts a random distance out over the water and travels toward the land
                final double start = START_OUT + RANDOM.nextDouble() * START_OUT_MORE;
                final float reach = patchReach(rain, RANDOM.nextFloat());
                // The particle starts `start` blocks out on the water side and travels toward the
                // land by start plus 0.8 to 1.2 times the patch reach.
                GameUtils.getParticleManager().add(ShoreFoam.create(world,
                        pxInit - shoreDirection.getStepX() * start,
                        surface,
                        pzInit - shoreDirection.getStepZ() * start,
                        shoreDirection.getStepX(), shoreDirection.getStepZ(),
                        start + reach * (0.8 + RANDOM.nextDouble() * 0.4),
                        // Lifetimes vary a little so the patches do not vanish together
                        WAVE_TICKS + RANDOM.nextInt(20),
                        scale));
            }

            return;
        }
    }

    /**
     * A water source tagged for ripples whose block is liquid or has no collision shape.
     */
    private boolean isOpenWater(final Level world, final int x, final int y, final int z) {
        final FluidState fluid = world.getFluidState(this.probe.set(x, y, z));

        // The fluid checks run first. isWaterBlock reads the probe set just above, so nothing may
        // move it in between.
        return fluid.isSource() && this.tags.is(FluidTags.WATER_RIPPLES, fluid) && this.isWaterBlock(world);
    }

    private boolean isLand(final Level world, final int x, final int y, final int z) {
        final int top = world.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
        // Tops more than one block off the water level, such as cliffs, do not count as shore.
        if (Math.abs(top - y) > SHORE_RISE) return false;

        // Land is a top block without fluid, or a waterlogged block that blocks the water
        this.probe.set(x, top, z);

        // The probe must point at the land top here, since isWaterBlock reads it.
        return world.getFluidState(this.probe).isEmpty() || !this.isWaterBlock(world);
    }

    /**
     * Whether the block at the probe lets water through: a liquid block, or one with an empty
     * collision shape.
     */
    private boolean isWaterBlock(final Level world) {
        final BlockState block = world.getBlockState(this.probe);

        return block.liquid() || block.getCollisionShape(world, this.probe).isEmpty();
    }

    /**
     * Open water at the same surface level every few blocks out to {@link #OPEN_WATER} blocks in the
     * given direction.
     */
    private boolean opensOut(final Level world, final int x, final int y, final int z, final Direction out) {
        for (int d = OPEN_WATER_STEP; d <= OPEN_WATER; d += OPEN_WATER_STEP) {
            final int cx = x + out.getStepX() * d;
            final int cz = z + out.getStepZ() * d;
            // The column's top must sit at the same level; a block rising above the water, or
            // water higher up, fails.
            if ((world.getHeight(Heightmap.Types.MOTION_BLOCKING, cx, cz) - 1) != y) return false;
            if (!this.isOpenWater(world, cx, y, cz)) return false;
        }

        return true;
    }

    // Pure: the rules above without the level behind them, so they are reachable from a unit test.

    /**
     * Whether a wave comes ashore at this column on this tick.
     */
    static boolean pulseHere(final long gameTime, final int x, final int z, final int pulseTicks) {
        return pulses(gameTime, pulseDelay(x, z), pulseTicks);
    }

    private static boolean pulses(final long gameTime, final int delay, final int pulseTicks) {
        // floorMod copes with a negative gameTime + delay. For example, with delay -7 and 100
        // ticks, the column fires when gameTime mod 100 is 7.
        return Math.floorMod(gameTime + delay, pulseTicks) == 0;
    }

    /**
     * The column's offset into the pulse cycle: a diagonal sweep plus two sines, so neighbouring
     * columns pulse close together while the wavefront wanders.
     */
    static int pulseDelay(final int x, final int z) {
        final float ripple = (LONG_RIPPLE_TICKS * Mth.sin(x * LONG_RIPPLE_X + z * LONG_RIPPLE_Z))
                + (SHORT_RIPPLE_TICKS * Mth.sin(x * SHORT_RIPPLE_X - z * SHORT_RIPPLE_Z));

        // Adds one tick for every two blocks of x + z. The sines shift it by at most 17 ticks
        // either way. For example, x=10, z=4 gives 7 plus the rounded sines.
        return Math.floorDiv(x + z, PULSE_BLOCKS) + Math.round(ripple);
    }

    /**
     * Ticks between waves: 120 when calm, down to 80 in a full storm.
     */
    static int pulseTicks(final float rain) {
        // The cast truncates. For example, rain 0.25 gives 110.
        return (int) Mth.lerp(Mth.clamp(rain, 0.0f, 1.0f), CALM_PULSE_TICKS, STORM_PULSE_TICKS);
    }

    /**
     * How far a wave reaches: 1 when calm, up to 2.5 in a full storm.
     */
    static float waveReach(final float rain) {
        // For example, rain 0.5 gives 1.75.
        return Mth.lerp(Mth.clamp(rain, 0.0f, 1.0f), 1.0f, 2.5f);
    }

    /**
     * The reach of one patch: only the share below {@link #STRAY_SHARE} gets the storm's reach,
     * the rest get the calm one.
     */
    static float patchReach(final float rain, final float roll) {
        // With a roll from 0 to 1, about one patch in five follows the rain. The rest use the calm
        // reach of 1.
        return waveReach(roll < STRAY_SHARE ? rain : 0.0f);
    }

    /**
     * Spacing of the patches along the waterline: 0.5 when calm, down to 0.2 in a full storm.
     */
    static double patchSpacing(final float rain) {
        // For example, rain 0.5 gives 0.35.
        return Mth.lerp(Mth.clamp(rain, 0.0f, 1.0f), CALM_PATCH_SPACING, STORM_PATCH_SPACING);
    }

    /**
     * How much larger each patch is made under a storm.
     */
    static float patchScale(final float rain) {
        // For example, rain 0.5 gives 1.15.
        return Mth.lerp(Mth.clamp(rain, 0.0f, 1.0f), 1.0f, STORM_PATCH_SCALE);
    }
}
