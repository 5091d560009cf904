package org.belnedex.dsurround.effects.entity;

import java.util.OptionalDouble;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.world.entity.LivingEntity;

import org.belnedex.dsurround.effects.WaterRippleHandler;
import org.belnedex.dsurround.lib.GameUtils;

/**
 * Makes a rippling ring wherever a body bobs up in the water. Only a body
 * whose height spans the still surface over it gets a ring, so a swimmer
 * climbing out onto a bank makes none. A moving swimmer leaves wake rings
 * between those bobs; a passenger makes neither.
 */
public class WaterBobEffect extends EntityEffectBase {

    // Bodies narrower than this (bats, bees, ...) make no ripple
    static final float MIN_WIDTH = 0.5F;

    // How far a body has to sink in a tick before turning up counts as a bob
    static final double MIN_SINK_SPEED = 0.01; // blocks/tick

    // Ticks before another bob ring may be made
    static final int MIN_INTERVAL = 12;

    // Movement a swimmer needs, in a tick, to gather a wake of their own
    static final double MIN_WAKE_SPEED = 0.01; // blocks/tick

    // Distance a swimmer travels between wake rings
    static final double WAKE_STEP = 0.5; // blocks

    // The biggest a wake grows no matter how fast the swimmer moves
    private static final float MAX_WAKE_SIZE = 4.5F;

    // Fraction of the body's width handed to the wake ring as its start
    private static final float WAKE_START = 0.6F;

    private double lastRise;
    private int cooldown;
    private double sinceWakeRing;

    @Override
    public void activate(final EntityEffectInfo info) {
        // Clears state from any earlier activation so an old bob, cooldown or half-gathered wake
        // doesn't carry over.
        this.lastRise = 0;
        this.cooldown = 0;
        this.sinceWakeRing = 0;
    }

    @Override
    public void tick(final EntityEffectInfo info) {

        final var entity = info.getEntity();

        // The cooldown counts down every tick, even while the body is out of the water or riding.
        if (this.cooldown > 0)
            this.cooldown--;

        // The rise is recorded before the checks below, so a bob is judged against the previous
        // tick's motion even when that tick made no ring.
        final var rise = entity.getY() - entity.yo;
        final var bobbed = turnedUp(this.lastRise, rise);
        this.lastRise = rise;

        final var dx = entity.getX() - entity.xo;
        final var dz = entity.getZ() - entity.zo;
        final var speed = Math.sqrt(dx * dx + dz * dz);

        if (entity.isPassenger()
                || !entity.isInWater()
                || entity.getBbWidth() < MIN_WIDTH
                || GameUtils.getGameSettings().particles().get() == ParticleStatus.MINIMAL
                || !(entity.level() instanceof final ClientLevel level)) {
            // Distance gathered before leaving the water, mounting or dropping particles doesn't
            // count toward the next wake ring.
            this.sinceWakeRing = 0;
            return;
        }

        // These branches are exclusive, so a tick makes at most one ring, and a due wake ring
        // takes the tick over a bob.
        if (speed < MIN_WAKE_SPEED) {
            // Standing still makes no wake and leaves no ring
            this.sinceWakeRing = 0;
        } else if ((this.sinceWakeRing += speed) >= WAKE_STEP) {
            // A wake ring leaves the bob cooldown untouched.
            this.sinceWakeRing = 0;
            surfaceAt(level, entity)
                    .ifPresent(surfaceY -> WaterRippleHandler.createWakeRing(level,
                                    entity.getX(), surfaceY, entity.getZ(),
                                    wakeSize(entity.getBbWidth(), speed), dx, dz, entity.getBbWidth() * WAKE_START)
                            .ifPresent(this::addParticle));
        } else if (bobbed && this.cooldown <= 0) {
            // The cooldown starts even when no surface is found, so a missed bob still blocks the
            // next one for MIN_INTERVAL ticks.
            this.cooldown = MIN_INTERVAL;
            surfaceAt(level, entity)
                    .ifPresent(surfaceY -> WaterRippleHandler.createRing(level, entity.getX(), surfaceY, entity.getZ(),
                                    ringSize(entity.getBbWidth()), 0.35F)
                            .ifPresent(this::addParticle));
        }
    }

    /**
     * The still water surface at a body, or empty unless that surface lies
     * within the body's height.
     */
    private OptionalDouble surfaceAt(final ClientLevel level, final LivingEntity entity) {
        final var surface = WaterRippleHandler.stillSurface(level, entity.getX(), entity.getY(), entity.getZ());
        // A surface above the head or below the feet gives nothing, which is what keeps a body
        // leaving onto a bank from ringing.
        return surface.isPresent() && floats(entity.getY(), entity.getBbHeight(), surface.getAsDouble())
                ? surface
                : OptionalDouble.empty();
    }

    /**
     * Does this body's change of height say it has just bobbed up? Sinking
     * at least {@link #MIN_SINK_SPEED} followed by no further sinking does.
     */
    static boolean turnedUp(final double lastRise, final double rise) {
        // A lastRise of -0.02 followed by a rise of 0 is a bob. A lastRise of -0.005 is not,
        // because that sink is too slight.
        return lastRise <= -MIN_SINK_SPEED && rise >= 0;
    }

    /**
     * Is the water surface at that height within the body, from its feet up
     * to the top of its height?
     */
    static boolean floats(final double feet, final float height, final double surfaceY) {
        // Both ends are inclusive, so a surface exactly at the feet or the head still counts.
        return surfaceY >= feet && surfaceY <= feet + height;
    }

    /**
     * The ring a bob of a body this wide throws.
     */
    static float ringSize(final float width) {
        // A width of 0.6 gives a ring of 2.1.
        return 1.5F + width;
    }

    /**
     * The wake a swimmer this wide leaves going this fast.
     */
    static float wakeSize(final float width, final double speed) {
        // A width of 0.6 at 0.2 blocks/tick gives 2.1 + 2.2 = 4.3. At 0.3 it would be 5.4, which
        // is capped to 4.5.
        return Math.min(MAX_WAKE_SIZE, ringSize(width) + (float) speed * 11F);
    }
}
