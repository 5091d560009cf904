// Stand-in for Mojang's DataResult: a decoded value, or the message of why there is none.
package com.mojang.serialization;

import java.util.Optional;

public final class DataResult<R> {

    private final R value;
    private final String message;

    private DataResult(final R value, final String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(final R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(final String message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return Optional.ofNullable(this.value);
    }

    /// The message of a failed result.
    public Optional<String> errorMessage() {
        return Optional.ofNullable(this.message);
    }
}
