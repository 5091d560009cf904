package org.belnedex.dsurround.lib.function;

import java.util.function.Supplier;

/// Asks a supplier once, on the first [#get], and keeps its value for good.
public final class SingletonSupplier<T> implements Supplier<T> {

    private final CachingSupplier<T> value;

    private SingletonSupplier(final Supplier<T> source) {
        this.value = CachingSupplier.from(source);
    }

    public static <T> SingletonSupplier<T> from(final Supplier<T> source) {
        return new SingletonSupplier<>(source);
    }

    @Override
    public T get() {
        return this.value.get();
    }
}
