package org.belnedex.dsurround.lib.scripting;

/// A name whose value never changes. A script using it compiles as if the value were written in its place.
///
/// # Parameters
///
/// - {@code value} - A {@link Boolean}, a {@link Number} or a {@link String}.
public record ConstantVariable(Object value) {

    public static ConstantVariable of(final Object value) {
        return new ConstantVariable(value);
    }
}
