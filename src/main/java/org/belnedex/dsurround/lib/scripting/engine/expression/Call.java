package org.belnedex.dsurround.lib.scripting.engine.expression;

import java.util.List;

import org.belnedex.dsurround.lib.scripting.engine.ScriptFunction;

/// A call of a function with the values of its arguments.
public record Call(ScriptFunction function, List<Expression> arguments) implements Expression {

    @Override
    public Object eval() {
        return this.function.handler().apply(this.arguments.stream().map(Expression::eval).toList());
    }
}
