/*
 * Adds armour rattle to a footstep. For each of the four armour slots it asks the item library for
 * the step accent sound of the worn item. It adds each distinct sound factory to the step's
 * accents, so armour sharing one sound plays it once. isEnabled ties it to the armour accents
 * setting.
 */
package org.belnedex.dsurround.processing.accents;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.libraries.IItemLibrary;
import org.belnedex.dsurround.sound.ISoundFactory;

/// The rattle of the armour worn: each kind of armour worn adds its step sound once.
class ArmorAccents implements IFootstepAccentProvider {

    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private final Configuration config;
    private final IItemLibrary itemLibrary;

    ArmorAccents(final Configuration config, final IItemLibrary itemLibrary) {
        this.config = config;
        this.itemLibrary = itemLibrary;
    }

    @Override
    public boolean isEnabled() {
        return this.config.footstepAccents.enableArmorAccents;
    }

    @Override
    public void collect(final LivingEntity entity, final BlockPos pos, final BlockState state, final boolean isWaterLogged, final StepAccents acoustics) {
        final Set<ISoundFactory> added = new HashSet<>();
        // filter(added::add) lets a factory through only the first time the set takes it, so a
        // later slot with the same factory is dropped; slots are tried head to feet.
        for (final EquipmentSlot slot : ARMOR)
            this.itemLibrary.getEquipableStepAccentSound(entity.getItemBySlot(slot)).filter(added::add).ifPresent(acoustics::add);
    }
}
