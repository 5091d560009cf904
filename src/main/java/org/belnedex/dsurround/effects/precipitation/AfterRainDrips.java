package org.belnedex.dsurround.effects.precipitation;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;

import org.belnedex.dsurround.lib.random.IRandomizer;

/**
 * Water that keeps dripping from overhangs once the rain has stopped: the wetness left by the rain dries away over
 * {@link #DRY_TICKS}, and the drips fall while it is wetter than the rain still falling.
 */
public final class AfterRainDrips {

    /** Ticks the wetness of a full rain takes to dry away. */
    static final int DRY_TICKS = 1200;
    /** Drips a tick at full wetness with no rain falling. */
    static final float DRIPS_PER_TICK = 3.0F;
    /** How far around the camera, in blocks, the drips fall. */
    static final int RADIUS = 10;
    /** How far below an overhang's underside a drip starts. */
    static final double BELOW_EDGE = 0.05D;

    /** The wetness left by the rain, 0 to 1. */
    private float strength;

    /**
     * The whole count of tries an expectation comes to: its whole part, and one more when the roll falls below its
     * fraction.
     */
    public static int tries(final float expected, final float roll) {
        final int whole = Mth.floor(expected);
        return whole + (roll < expected - whole ? 1 : 0);
    }

    /** Wets with the rain, dries without it, and lets the overhangs near the camera drip while they are wet. */
    public void tick(final ClientLevel level, final LevelColumns columns, final double x, final double y, final double z,
                     final float rain, final IRandomizer random) {
        this.strength = Math.max(rain, this.strength - 1.0F / DRY_TICKS);
        final float after = this.strength - rain;
        if (after <= 0F)
            return;
        final int drips = tries(DRIPS_PER_TICK * after, random.nextFloat());
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < drips; i++) {
            final int columnX = Mth.floor(x) + random.nextInt(2 * RADIUS + 1) - RADIUS;
            final int columnZ = Mth.floor(z) + random.nextInt(2 * RADIUS + 1) - RADIUS;
            final int top = columns.groundHeight(columnX, columnZ) - 1;
            // Only a top block within reach of the camera, wetted by rain, with open air below it drips.
            if (Math.abs(top - y) > RADIUS || columns.precipitation(columnX, top + 1, columnZ) != PrecipitationKind.RAIN
                    || !level.getBlockState(pos.set(columnX, top - 1, columnZ)).isAir())
                continue;
            level.addParticle(ParticleTypes.DRIPPING_WATER, columnX + random.nextDouble(), top - BELOW_EDGE, columnZ + random.nextDouble(), 0, 0, 0);
        }
    }

    /** Dries everything at once. */
    public void clear() {
        this.strength = 0F;
    }

    /** The wetness left by the rain, 0 to 1. */
    public float strength() {
        return this.strength;
    }
}
