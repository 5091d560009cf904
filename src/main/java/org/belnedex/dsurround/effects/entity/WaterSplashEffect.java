package org.belnedex.dsurround.effects.entity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

import org.belnedex.dsurround.effects.WaterRippleHandler;
import org.belnedex.dsurround.lib.GameUtils;

/**
 * Throws a splash of successive, shrinking rings where a body falls into the
 * water. The rings are made through
 * {@link org.belnedex.dsurround.effects.WaterRippleHandler}.
 */
public class WaterSplashEffect extends EntityEffectBase {

    // Bodies narrower than this (bats, bees, ...) throw no splash on entry
    static final float MIN_WIDTH = 0.5F;

    // Below this much fall speed (blocks/tick) the plunge makes no splash
    static final double MIN_FALL_SPEED = 0.15;

    // How many rings a splash makes
    static final int RINGS = 3;

    // Ticks between successive rings
    static final int RING_INTERVAL = 4;

    // Each ring is this fraction of the size of the one before it
    private static final float RING_FALLOFF = 0.8F;

    // Largest ring a splash starts with
    private static final float MAX_RING_SIZE = 6F;

    // How far down the search for the water surface reaches
    private static final int SURFACE_SEARCH = 4;

    /**
     * Starting as in water means a body that spawns or loads already in water makes no splash.
     */
    private boolean wasInWater = true;
    private double lastFallSpeed;

    // The rings of the most recent entry still to be made
    private int ringsLeft;
    private int untilRing;
    private double ringX;
    private double ringY;
    private double ringZ;
    private float ringSize;

    @Override
    public void activate(final EntityEffectInfo info) {
        // Treat the entity as already in the water so no splash is made
        // on the first tick
        this.wasInWater = true;
        this.ringsLeft = 0;
    }

    @Override
    public void tick(final EntityEffectInfo info) {

        final var entity = info.getEntity();

        // This is positive while falling and negative while rising.
        final var fallSpeed = entity.yo - entity.getY();
        final var inWater = entity.isInWater();

        // The fastest fall this tick or last sets the force of the entry
        if (inWater && !this.wasInWater && makesRings(entity.getBbWidth(), Math.max(fallSpeed, this.lastFallSpeed))) {
            // Strike may still make nothing, at minimal particles or with no surface found. Any
            // rings pending from an earlier entry then carry on.
            strike(entity.level(), entity.getX(), entity.getY(), entity.getZ(),
                    entity.getBbWidth(), Math.max(fallSpeed, this.lastFallSpeed));
        }
        // Both are updated every tick, so the next tick compares against this one whether or not a
        // splash was made.
        this.wasInWater = inWater;
        this.lastFallSpeed = fallSpeed;

        // Strike sets untilRing to 0, so the first ring comes on the entry tick itself and the
        // rest follow every RING_INTERVAL ticks.
        if (this.ringsLeft > 0 && --this.untilRing <= 0 && entity.level() instanceof final ClientLevel level)
            ring(level);
    }

    private void strike(final Level level, final double x, final double y, final double z, final float width,
                        final double fallSpeed) {
        // No splash rings at minimal particles
        if (GameUtils.getGameSettings().particles().get() == ParticleStatus.MINIMAL)
            return;

        // Search down for the water surface the entry dropped into
        final var surface = WaterRippleHandler.stillSurface(level, x, y, z, SURFACE_SEARCH);
        // With no surface within SURFACE_SEARCH blocks the entry throws nothing.
        if (surface.isEmpty())
            return;

        this.ringX = x;
        this.ringY = surface.getAsDouble();
        this.ringZ = z;
        this.ringSize = ringSize(width, fallSpeed);

        // A new entry replaces any rings still pending from the last one.
        this.ringsLeft = RINGS;
        this.untilRing = 0;
    }

    private void ring(final ClientLevel level) {
        WaterRippleHandler.createRing(level, this.ringX, this.ringY, this.ringZ, this.ringSize)
                .ifPresent(this::addParticle);
        // Starting at 4, the rings are 4, 3.2 and 2.56.
        this.ringSize *= RING_FALLOFF;
        // The ring is counted even when createRing produced no particle.
        this.ringsLeft -= 1;
        this.untilRing = RING_INTERVAL;
    }

    /**
     * Does an entry with that fall throw a splash at all?
     */
    static boolean makesRings(final float width, final double fallSpeed) {
        return width >= MIN_WIDTH && fallSpeed >= MIN_FALL_SPEED;
    }

    /**
     * The size of the first ring for a body this wide falling in this fast.
     */
    static float ringSize(final float width, final double fallSpeed) {
        // A width of 0.6 falling at 0.5 gives 2 + 0.6 + 1 = 3.6. The result always stays within 2
        // to 6.
        return Mth.clamp(2F + width + (float) fallSpeed * 2F, 2F, MAX_RING_SIZE);
    }
}
