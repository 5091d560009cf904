// Stand-in for the game's LivingEntity: the base of mobs and players, with the armour it wears.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(final Level level, final float eyeHeight) {
        super(level, eyeHeight);
    }

    public ItemStack getItemBySlot(final EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(final EquipmentSlot slot, final ItemStack stack) {
        this.equipment.put(slot, stack);
    }
}
