// Stand-in for Architectury's EventFactory: makes events whose invoker calls every listener in order.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {

    private EventFactory() {
    }

    @SafeVarargs
    public static <T> Event<T> createLoop(final T... typeGetter) {
        @SuppressWarnings("unchecked") final var type = (Class<T>) typeGetter.getClass().getComponentType();
        final List<T> listeners = new CopyOnWriteArrayList<>();
        final T invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            for (final var listener : listeners)
                try {
                    method.invoke(listener, args);
                } catch (final InvocationTargetException e) {
                    throw e.getCause();
                }
            return null;
        }));
        return new Event<>() {
            @Override
            public T invoker() {
                return invoker;
            }

            @Override
            public void register(final T listener) {
                listeners.add(listener);
            }
        };
    }
}
