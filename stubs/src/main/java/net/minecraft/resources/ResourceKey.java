// Stand-in for the game's ResourceKey: the id of a value together with the id of the registry that holds it.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(final Identifier registryName, final Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    public static <T> ResourceKey<T> create(final ResourceKey<? extends Registry<T>> registryKey, final Identifier identifier) {
        return new ResourceKey<>(registryKey.identifier, identifier);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(final Identifier identifier) {
        return new ResourceKey<>(ROOT, identifier);
    }

    public Identifier identifier() {
        return this.identifier;
    }

    @Override
    public boolean equals(final Object o) {
        // Keys are compared by value, unlike the game, which interns each key so that the same ids
        // give the same instance.
        return o instanceof ResourceKey<?> other && this.registryName.equals(other.registryName) && this.identifier.equals(other.identifier);
    }

    @Override
    public int hashCode() {
        return 31 * this.registryName.hashCode() + this.identifier.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + this.registryName + " / " + this.identifier + "]";
    }
}
