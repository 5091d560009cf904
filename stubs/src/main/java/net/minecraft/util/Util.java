// Stand-in for the game's Util: a function that keeps each answer it gives.
package net.minecraft.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class Util {

    private Util() {
    }

    public static <T, R> Function<T, R> memoize(final Function<T, R> function) {
        final Map<T, R> answers = new ConcurrentHashMap<>();
        return key -> answers.computeIfAbsent(key, function);
    }
}
