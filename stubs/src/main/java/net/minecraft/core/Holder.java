// Stand-in for the game's Holder: a registry value, with its key when it has one.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {

    T value();

    boolean is(ResourceKey<T> key);

    Optional<ResourceKey<T>> unwrapKey();

    /**
     * A value registered under a key.
     */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {

        @Override
        public boolean is(final ResourceKey<T> key) {
            return this.key.equals(key);
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(this.key);
        }
    }
}
