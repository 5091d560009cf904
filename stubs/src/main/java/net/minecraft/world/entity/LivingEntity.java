// Stand-in for the game's LivingEntity: the base of mobs and players, with the armour it wears, health and the effect
// particles it shows.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<List<ParticleOptions>> DATA_EFFECT_PARTICLES = new EntityDataAccessor<>(List.of());
    private static final float MAX_HEALTH = 20.0F;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    private float health = MAX_HEALTH;

    protected LivingEntity(final EntityType<?> type, final Level level) {
        super(type, level);
    }

    public float getHealth() {
        return this.health;
    }

    public float getMaxHealth() {
        return MAX_HEALTH;
    }

    @Override
    public boolean isAlive() {
        return this.health > 0.0F;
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
