// Stand-in for the game's Registry: a map from Identifier to value and back, iterable in registration order, with
// the tags bound to it.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();
    private volatile Map<TagKey<T>, Set<T>> tags = Map.of();
    /// The registry's own key, for the keys of its values; null for a registry that hands out none.
    private final @Nullable ResourceKey<? extends Registry<T>> key;

    public Registry() {
        this(null);
    }

    /// A registry that knows its own key, so it can list its values with theirs.
    public Registry(@Nullable final ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T register(final Registry<V> registry, final Identifier id, final T value) {
        if (registry.byId.containsKey(id) || registry.byValue.containsKey(value))
            throw new IllegalStateException("Registered twice: " + id);
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    @Nullable
    public T getValue(@Nullable final Identifier id) {
        return this.byId.get(id);
    }

    public Optional<T> getOptional(final Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    @Nullable
    public Identifier getKey(final T value) {
        return this.byValue.get(value);
    }

    /**
     * The value registered under the key, held with it.
     */
    public Optional<Holder.Reference<T>> get(final ResourceKey<T> key) {
        return Optional.ofNullable(this.byId.get(key.identifier())).map(value -> new Holder.Reference<>(key, value));
    }

    /**
     * Replaces the tags bound before with these, each with its values.
     */
    public void bindTags(final Map<TagKey<T>, Set<T>> tags) {
        this.tags = Map.copyOf(tags);
    }

    /**
     * Whether the value is in the tag; no value is in a tag not bound.
     */
    public boolean isInTag(final TagKey<T> tag, final T value) {
        return this.tags.getOrDefault(tag, Set.of()).contains(value);
    }

    public boolean containsKey(final Identifier id) {
        return this.byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(this.byId.keySet());
    }

    /// Each value held with its key, in registration order.
    public Stream<Holder.Reference<T>> listElements() {
        return this.byId.entrySet().stream().map(entry -> new Holder.Reference<>(ResourceKey.create(this.key, entry.getKey()), entry.getValue()));
    }

    /// The keys of the values, in registration order.
    public Set<ResourceKey<T>> registryKeySet() {
        final Set<ResourceKey<T>> keys = new LinkedHashSet<>();
        this.byId.keySet().forEach(id -> keys.add(ResourceKey.create(this.key, id)));
        return keys;
    }

    /// The value held with its key; fails for a value not registered here.
    public Holder<T> wrapAsHolder(final T value) {
        final Identifier id = getKey(value);
        if (id == null)
            throw new IllegalArgumentException("Not registered: " + value);
        return new Holder.Reference<>(ResourceKey.create(this.key, id), value);
    }

    public int size() {
        return this.byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(this.byId.values()).iterator();
    }
}
