// Stand-in for the game's Registry: a map from Identifier to value and back, iterable in registration order.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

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

    @Nullable
    public Identifier getKey(final T value) {
        return this.byValue.get(value);
    }

    public boolean containsKey(final Identifier id) {
        return this.byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(this.byId.keySet());
    }

    public int size() {
        return this.byId.size();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(this.byId.values()).iterator();
    }
}
