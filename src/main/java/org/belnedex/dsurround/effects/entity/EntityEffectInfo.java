package org.belnedex.dsurround.effects.entity;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

/** An entity with its effects, which are activated, ticked and deactivated together. */
public final class EntityEffectInfo {

    private final LivingEntity entity;
    private final List<EntityEffectBase> effects;

    public EntityEffectInfo(final LivingEntity entity, final List<EntityEffectBase> effects) {
        this.entity = entity;
        this.effects = List.copyOf(effects);
    }

    public LivingEntity getEntity() {
        return this.entity;
    }

    public int getEntityId() {
        return this.entity.getId();
    }

    public void activate() {
        for (final var effect : this.effects)
            effect.activate(this);
    }

    /** A tick of each effect: a dying one once the entity's health is gone. */
    public void tick() {
        final boolean alive = this.entity.isAlive();
        for (final var effect : this.effects)
            if (alive)
                effect.tick(this);
            else
                effect.tickDying(this);
    }

    public void deactivate() {
        for (final var effect : this.effects)
            effect.deactivate(this);
    }
}
