package org.belnedex.dsurround.config.libraries;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.sound.ISoundFactory;

public interface IItemLibrary extends ILibrary {

    /**
     * Get the equip sound factory assigned to the specific item.
     *
     * @param item Item stack to get the factory for
     * @return The optional item equip sound factory
     */
    Optional<ISoundFactory> getItemEquipSound(final ItemStack item);

    /**
     * Get the swing sound factory assigned to the specific item.
     *
     * @param item Item stack to get the factory for
     * @return Optional item swing sound factory
     */
    Optional<ISoundFactory> getItemSwingSound(final ItemStack item);

    /**
     * Get the step accent sound factory for an equipable item; empty when the item has none
     * assigned.
     */
    Optional<ISoundFactory> getEquipableStepAccentSound(final ItemStack item);

    /**
     * Describes the resolved sounds for items.
     *
     * @param namespace Namespace to restrict the dump to, or null for no restriction
     * @return Stream of lines
     */
    Stream<String> dump(@Nullable String namespace);
}
