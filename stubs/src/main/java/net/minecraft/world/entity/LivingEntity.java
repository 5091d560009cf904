// Stand-in for the game's LivingEntity: the base of mobs and players, with the armour it wears, health and the effect
// particles it shows; once its health is gone it dies over 20 ticks and goes in a cloud of poof particles.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<List<ParticleOptions>> DATA_EFFECT_PARTICLES = new EntityDataAccessor<>(List.of());
    private static final float MAX_HEALTH = 20.0F;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    /// Ticks after death until it is taken out of the level.
    private static final int DEATH_TICKS = 20;
    private static final int POOF_PARTICLES = 20;

    private float health = MAX_HEALTH;
    /// Ticks since its health ran out.
    public int deathTime;
    /// The way the body faces, in degrees as the yaw.
    public float yBodyRot;

    protected LivingEntity(final EntityType<?> type, final Level level) {
        super(type, level);
    }

    public float getHealth() {
        return this.health;
    }

    public float getMaxHealth() {
        return MAX_HEALTH;
    }

    public void setHealth(final float health) {
        this.health = Math.max(0.0F, Math.min(health, MAX_HEALTH));
    }

    @Override
    public boolean isAlive() {
        return this.health > 0.0F;
    }

    /// The head faces the way the body does in the stand-in game.
    public float getYHeadRot() {
        return this.yBodyRot;
    }

    /// There are no young in the stand-in game.
    public float getAgeScale() {
        return 1.0F;
    }

    /// Nothing sleeps in the stand-in game.
    public boolean isSleeping() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isAlive())
            tickDeath();
    }

    /// A tick of dying; the last one makes its cloud and takes it out of the level.
    protected void tickDeath() {
        if (++this.deathTime >= DEATH_TICKS && !isRemoved()) {
            makePoofParticles();
            discard();
        }
    }

    /// The cloud a dead entity goes in.
    public void makePoofParticles() {
        if (!(level() instanceof final ClientLevel level))
            return;
        for (int i = 0; i < POOF_PARTICLES; i++)
            level.addParticle(ParticleTypes.POOF, getRandomX(1.0), getRandomY(), getRandomZ(1.0), this.random.nextGaussian() * 0.02,
                    this.random.nextGaussian() * 0.02, this.random.nextGaussian() * 0.02);
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    public float getScale() {
        return 1.0F;
    }

    public ItemStack getItemBySlot(final EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(final EquipmentSlot slot, final ItemStack stack) {
        this.equipment.put(slot, stack);
    }
}
