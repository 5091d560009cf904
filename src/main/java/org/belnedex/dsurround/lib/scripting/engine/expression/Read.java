package org.belnedex.dsurround.lib.scripting.engine.expression;

import java.util.function.Supplier;

/// A variable, read each time the script runs.
public record Read(Supplier<?> variable) implements Expression {

    @Override
    public Object eval() {
        return this.variable.get();
    }
}
