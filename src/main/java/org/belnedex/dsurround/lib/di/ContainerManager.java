package org.belnedex.dsurround.lib.di;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.belnedex.dsurround.lib.function.CachingSupplier;

/// The mod's dependency container. Each type resolves to one shared instance: a registered instance, the
/// instance of the class an interface is bound to, or, for a concrete class, an instance built through its
/// constructor with every parameter resolved in turn.
public final class ContainerManager {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Class<?>> BINDINGS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Supplier<?>> FACTORIES = new ConcurrentHashMap<>();
    /// Types being built on this thread, to report a constructor cycle instead of overflowing the stack.
    private static final ThreadLocal<Deque<Class<?>>> BUILDING = ThreadLocal.withInitial(ArrayDeque::new);

    private ContainerManager() {
    }

    /// Makes `instance` the answer for `type`.
    public static <T> void registerInstance(final Class<T> type, final T instance) {
        INSTANCES.put(type, instance);
    }

    /// Resolves `type` to the shared instance of `implementation`.
    public static <T> void registerBinding(final Class<T> type, final Class<? extends T> implementation) {
        BINDINGS.put(type, implementation);
    }

    /// Resolves `type` to what `factory` gives on first use.
    public static <T> void registerFactory(final Class<T> type, final Supplier<? extends T> factory) {
        FACTORIES.put(type, factory);
    }

    /// The shared instance for `type`, built on first use.
    public static <T> T resolve(final Class<T> type) {
        final var existing = INSTANCES.get(type);
        if (existing != null)
            return type.cast(existing);
        synchronized (ContainerManager.class) {
            final var built = INSTANCES.get(type);
            if (built != null)
                return type.cast(built);
            final var building = BUILDING.get();
            if (building.contains(type))
                throw new IllegalStateException("Constructor cycle: " + building + " -> " + type.getName());
            building.push(type);
            try {
                final T instance = type.cast(create(type));
                INSTANCES.put(type, instance);
                return instance;
            } finally {
                building.pop();
            }
        }
    }

    /// An instance of the interface `type` that resolves it on its first call, for fields set before the
    /// container is filled.
    public static <T> T memoize(final Class<T> type) {
        final var target = CachingSupplier.from(() -> resolve(type));
        final Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            try {
                return method.invoke(target.get(), args);
            } catch (final InvocationTargetException e) {
                throw e.getCause();
            }
        });
        return type.cast(proxy);
    }

    private static Object create(final Class<?> type) {
        final var factory = FACTORIES.get(type);
        if (factory != null)
            return factory.get();
        final var implementation = BINDINGS.get(type);
        if (implementation != null)
            return resolve(implementation);
        if (type.isInterface() || Modifier.isAbstract(type.getModifiers()))
            throw new IllegalStateException("No binding for " + type.getName());
        // The constructor with the most parameters is the one meant for the container.
        final var constructor = Arrays.stream(type.getDeclaredConstructors())
                .max(Comparator.comparingInt(Constructor::getParameterCount))
                .orElseThrow();
        final var arguments = Arrays.stream(constructor.getParameterTypes()).map(ContainerManager::resolve).toArray();
        try {
            constructor.setAccessible(true);
            return constructor.newInstance(arguments);
        } catch (final InvocationTargetException e) {
            throw new IllegalStateException("Unable to build " + type.getName(), e.getCause());
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to build " + type.getName(), e);
        }
    }
}
