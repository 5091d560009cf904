package org.belnedex.dsurround.effects.actors;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.config.ActorKind;
import org.belnedex.dsurround.effects.particles.FirespoutFlame;
import org.belnedex.dsurround.effects.particles.FlameSpark;
import org.belnedex.dsurround.effects.particles.LavaDroplet;
import org.belnedex.dsurround.effects.particles.SmokePuff;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.sound.IAudioPlayer;
import org.belnedex.dsurround.sound.ISoundFactory;

/*
 * A fire pillar standing over open lava. Each time the walker steps onto a new block
 * the lava surface below is checked again; the pillar breaks up once the lava is gone
 * or sits at a different height.
 */
public final class Firespout extends VortexActor {

    /**
     * Per the Traits fields: strength fades by 1/30 per tick once breaking up, so the pillar is
     * gone after about 30 ticks. The sound repeats every 20 to 35 ticks, played 2 blocks above the
     * foot.
     */
    private static final Traits TRAITS = new Traits(0.033333335f, 20, 15, 2.0);

    private static final float FLAMES = 12;
    /**
     * About one flame in 48 is created with the flag set. At full strength that is about one
     * flagged flame every four ticks.
     */
    private static final float LIGHT_SHARE = 0.020833334f;
    private static final float SMOKE = 1.5f;
    private static final float SPARKS = 1.0f;
    private static final float DROPLETS = 0.6f;

    /**
     * The highest block the lava scan starts from.
     */
    private static final int SCAN_TOP = 100;
    private static final int SCAN_DEPTH = 96;
    /**
     * How far from the centre the lava must continue at the same height for a pillar
     * to start.
     */
    private static final int OPEN_LAVA = 8;

    /**
     * The last block column walked across and the lava surface found there.
     */
    private int lastX = Integer.MIN_VALUE;
    private int lastZ = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE means no lava surface has been found yet.
     */
    private int lastSurface = Integer.MIN_VALUE;

    public Firespout(VortexPath path, int age, @Nullable ISoundFactory sound, IAudioPlayer audioPlayer) {
        super(TRAITS, path, age, sound, audioPlayer);
    }

    /**
     * Whether open lava sits below the point, with the ring around it at the same
     * surface height.
     */
    public static boolean canStart(final Level level, final double x, final double z) {
        // One probe serves the centre and all eight ring lookups; each lookup resets it with set
        // before reading.
        final var probe = new BlockPos.MutableBlockPos();
        final var surface = lavaSurface(level, probe, Mth.floor(x), Mth.floor(z));
        return surface != Integer.MIN_VALUE && allAround(x, z, OPEN_LAVA,
                (colX, colZ) -> lavaSurface(level, probe, colX, colZ) == surface);
    }

    /**
     * The surface Y of the open lava column at the point, or Integer.MIN_VALUE if
     * there is none.
     */
    public static int lavaSurface(final Level level, final int x, final int z) {
        return lavaSurface(level, new BlockPos.MutableBlockPos(), x, z);
    }

    private static int lavaSurface(final Level level, final BlockPos.MutableBlockPos probe, final int x, final int z) {
        // An unloaded column reads as no lava, so canStart fails near unloaded chunks.
        if (!level.hasChunkAt(probe.set(x, 0, z)))
            return Integer.MIN_VALUE;
        var openAbove = false;
        // Only Y from SCAN_TOP down to the higher of the level floor and 4 is scanned. openAbove
        // starts false, so a source block at SCAN_TOP itself never counts. The first match from
        // the top wins.
        for (var y = SCAN_TOP; y >= Math.max(level.getMinY(), 4); y--) {
            final var state = level.getBlockState(probe.set(x, y, z));
            // A lava source block directly below air
            if (openAbove && state.getFluidState().is(FluidTags.LAVA) && state.getFluidState().isSource())
                return y;
            // Any non-air block, flowing lava included, stops the next block down from counting as
            // open.
            openAbove = state.isAir();
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public ActorKind kind() {
        return ActorKind.FIRESPOUT;
    }

    @Override
    protected double foot(final ClientLevel level, final int x, final int z) {
        // The lava is only scanned again when the walker enters a new column; within one column
        // lastSurface is reused.
        if ((x != this.lastX || z != this.lastZ)) {
            final var surface = lavaSurface(level, this.probe, x, z);
            // No lava below any more, or lava at a different height: the pillar breaks up.
            if (surface == Integer.MIN_VALUE || (this.lastSurface != Integer.MIN_VALUE && surface != this.lastSurface))
                breakUp();
            else
                this.lastSurface = surface;
            this.lastX = x;
            this.lastZ = z;
        }
        // This only happens when the very first column had no lava; the actor then ends at once.
        if (this.lastSurface == Integer.MIN_VALUE)
            return Double.NaN;
        // For example, a surface at Y 31 puts the foot at 31.9.
        return this.lastSurface + 0.9;
    }

    @Override
    protected void show(final ClientLevel level, final RandomSource random, final double footY, final float strength, final float particles) {
        final var particleManager = GameUtils.getParticleManager();

        // count turns the fractional expectation into a whole number. For example, 12 * 0.5 * 1
        // gives exactly 6 flames.
        for (var n = count(FLAMES * strength * particles, random.nextFloat()); n > 0; n--)
            particleManager.add(FirespoutFlame.create(level, this.path, this.age, footY, random.nextFloat() < LIGHT_SHARE));

        for (var n = count(SMOKE * strength * particles, random.nextFloat()); n > 0; n--) {
            // Smoke appears only in the upper 40% of the column.
            final var y = this.path.height() * (0.6f + random.nextFloat() * 0.4f);
            final var r = this.path.radius(y) * random.nextFloat();
            final var angle = random.nextFloat() * Mth.TWO_PI;
            particleManager.add(SmokePuff.create(level, this.path.axisX(y, this.age) + Mth.cos(angle) * r, footY + y, this.path.axisZ(y, this.age) + Mth.sin(angle) * r, 0.08, 2f + random.nextFloat()));
        }

        for (var n = count(SPARKS * strength * particles, random.nextFloat()); n > 0; n--) {
            // Sparks start in the lower 70% of the column.
            final var y = random.nextFloat() * this.path.height() * 0.7f;
            final var r = this.path.radius(y);
            final var angle = random.nextFloat() * Mth.TWO_PI;
            // Sparks leave tangentially at the column's spin speed.
            final var tangent = this.path.tangent(angle, r);
            final var speed = Math.abs(this.path.spin(r)) * r;
            particleManager.add(FlameSpark.create(level, this.path.axisX(y, this.age) + Mth.cos(angle) * r, footY + y,
                    this.path.axisZ(y, this.age) + Mth.sin(angle) * r, Mth.cos(tangent) * speed, 0.2, Mth.sin(tangent) * speed));
        }

        for (var n = count(DROPLETS * strength * particles, random.nextFloat()); n > 0; n--) {
            // Droplets start on the base ring and are thrown outward and up.
            final var angle = random.nextFloat() * Mth.TWO_PI;
            final var ring = this.path.radius(0f);
            final var out = 0.1 + random.nextFloat() * 0.15;
            // Droplets are placed around the path point rather than the axis at some height, since
            // they start at the base.
            particleManager.add(LavaDroplet.create(level, this.x() + Mth.cos(angle) * ring, footY + 0.2, this.z() + Mth.sin(angle) * ring, Mth.cos(angle) * out, 0.35 + random.nextFloat() * 0.25, Mth.sin(angle) * out));
        }
    }

}
