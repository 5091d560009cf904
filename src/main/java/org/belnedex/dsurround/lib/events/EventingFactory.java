package org.belnedex.dsurround.lib.events;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

import org.belnedex.dsurround.lib.Library;

/// Makes the mod's events.
public final class EventingFactory {

    private EventingFactory() {
    }

    /// An event whose dispatcher for a list of handlers comes from `invokerFactory`. The list is ordered by
    /// priority; the dispatcher is rebuilt when a handler registers.
    public static <T> IPhasedEvent<T> createPrioritizedEvent(final Function<List<T>, T> invokerFactory) {
        return new PhasedEvent<>(invokerFactory);
    }

    /// Reports a handler that threw; the dispatchers go on with the next one.
    public static void handlerFailed(final String event, final Object handler, final Throwable t) {
        Library.LOGGER.error(t, "A handler of %s failed: %s", event, handler);
    }

    private static final class PhasedEvent<T> implements IPhasedEvent<T> {

        private record Entry<T>(T handler, HandlerPriority priority) {
        }

        private final Function<List<T>, T> invokerFactory;
        private final Map<Identifier, List<Entry<T>>> handlers = new HashMap<>();
        private final Map<Identifier, T> invokers = new HashMap<>();

        PhasedEvent(final Function<List<T>, T> invokerFactory) {
            this.invokerFactory = invokerFactory;
        }

        @Override
        public void register(final T handler) {
            register(handler, HandlerPriority.NORMAL);
        }

        @Override
        public void register(final T handler, final HandlerPriority priority) {
            add(null, new Entry<>(handler, priority));
        }

        @Override
        public void register(final T handler, final Identifier phase) {
            add(phase, new Entry<>(handler, HandlerPriority.NORMAL));
        }

        @Override
        public T raise() {
            return raise(null);
        }

        @Override
        public synchronized T raise(final Identifier phase) {
            return this.invokers.computeIfAbsent(phase, key -> this.invokerFactory.apply(
                    this.handlers.getOrDefault(key, List.of()).stream().map(Entry::handler).toList()));
        }

        private synchronized void add(final Identifier phase, final Entry<T> entry) {
            final var list = this.handlers.computeIfAbsent(phase, key -> new ArrayList<>());
            list.add(entry);
            // A stable sort keeps registration order within a priority.
            list.sort(Comparator.comparing(Entry::priority));
            this.invokers.remove(phase);
        }
    }
}
