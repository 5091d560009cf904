package org.belnedex.dsurround.effects.entity;

import net.minecraft.client.particle.Particle;

import org.belnedex.dsurround.lib.GameUtils;

/**
 * An effect of one entity, driven each client tick while the entity is near the player: activated when the entity
 * comes in range, ticked while it lives, ticked as dying once its health is gone, and deactivated when it is gone.
 */
public abstract class EntityEffectBase {

    public void activate(final EntityEffectInfo info) {
    }

    public void deactivate(final EntityEffectInfo info) {
    }

    public void tick(final EntityEffectInfo info) {
    }

    public void tickDying(final EntityEffectInfo info) {
    }

    /** Adds a particle the effect made to the game's particles. */
    protected void addParticle(final Particle particle) {
        GameUtils.getParticleManager().add(particle);
    }
}
