package org.belnedex.dsurround.lib.scripting.engine.expression;

/// A compiled script, or a part of one.
public interface Expression {

    /// The value: a {@link Boolean}, a {@link Number}, a {@link String}, or whatever a variable or function gives.
    /// A value of the wrong kind for an operator throws a
    /// {@link org.belnedex.dsurround.lib.scripting.engine.ScriptException}.
    Object eval();
}
