package org.belnedex.dsurround.lib.scripting.engine;

import java.util.List;
import java.util.function.Function;

/// A function scripts can call.
///
/// # Parameters
///
/// - {@code pure} - Whether the same arguments always give the same result, so a call with constant arguments
///   is worked out when the script compiles.
/// - {@code handler} - Gives the result from the values of the call's arguments.
public record ScriptFunction(boolean pure, Function<List<Object>, Object> handler) {
}
