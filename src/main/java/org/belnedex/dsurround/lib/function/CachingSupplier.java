package org.belnedex.dsurround.lib.function;

import java.util.function.Supplier;

/// Keeps the value a supplier gives until [#clear] drops it; the next [#get] asks again.
public final class CachingSupplier<T> implements Supplier<T> {

    private final Supplier<T> source;
    private volatile T value;

    private CachingSupplier(final Supplier<T> source) {
        this.source = source;
    }

    public static <T> CachingSupplier<T> from(final Supplier<T> source) {
        return new CachingSupplier<>(source);
    }

    @Override
    public T get() {
        var current = this.value;
        if (current == null)
            this.value = current = this.source.get();
        return current;
    }

    public void clear() {
        this.value = null;
    }
}
