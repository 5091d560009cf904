package org.belnedex.dsurround.config.libraries.impl;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Constants;
import org.belnedex.dsurround.config.ArmorFamily;
import org.belnedex.dsurround.config.libraries.IItemLibrary;
import org.belnedex.dsurround.config.libraries.ISoundLibrary;
import org.belnedex.dsurround.sound.ISoundFactory;

/// The sounds of items. Armour is sorted into its family by the family's item tag; a family's step accent is the
/// sound `dsurround:footstep/armor_<family>`. The mod gives items no equip or swing sounds of its own.
public final class ItemLibrary implements IItemLibrary {

    private final ISoundLibrary soundLibrary;

    public ItemLibrary(final ISoundLibrary soundLibrary) {
        this.soundLibrary = soundLibrary;
    }

    @Override
    public Optional<ISoundFactory> getItemEquipSound(final ItemStack item) {
        return Optional.empty();
    }

    @Override
    public Optional<ISoundFactory> getItemSwingSound(final ItemStack item) {
        return Optional.empty();
    }

    @Override
    public Optional<ISoundFactory> getEquipableStepAccentSound(final ItemStack item) {
        return family(item).flatMap(family -> this.soundLibrary.getSoundFactory(Constants.asId("footstep/armor_" + family.getName())));
    }

    /// A line per item: its id, armour family and step accent sound.
    @Override
    public Stream<String> dump(@Nullable final String namespace) {
        return BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> namespace == null || id.getNamespace().equals(namespace))
                .sorted()
                .map(id -> {
                    final ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id));
                    return id + ": armor family " + family(stack).map(ArmorFamily::getName).orElse("none") + ", step accent "
                            + getEquipableStepAccentSound(stack).map(factory -> factory.getLocation().toString()).orElse("none");
                });
    }

    private static Optional<ArmorFamily> family(final ItemStack item) {
        for (final ArmorFamily family : ArmorFamily.values())
            if (item.is(family.tag()))
                return Optional.of(family);
        return Optional.empty();
    }
}
