// Stand-in for the game's RegistryAccess: the registries a level serves, by registry key.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceKey;

/**
 * Looks registries up by their key, failing on a key it does not hold.
 */
public final class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries;

    public RegistryAccess(final Map<ResourceKey<?>, Registry<?>> registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> lookupOrThrow(final ResourceKey<? extends Registry<? extends E>> key) {
        final var registry = this.registries.get(key);
        if (registry == null)
            throw new IllegalStateException("Missing registry: " + key);
        return (Registry<E>) registry;
    }
}
