// Stand-in for the game's EquipmentSlot: where a living entity wears its armour.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    FEET,
    LEGS,
    CHEST,
    HEAD
}
