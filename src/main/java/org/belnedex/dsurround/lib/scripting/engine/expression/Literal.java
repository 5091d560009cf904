package org.belnedex.dsurround.lib.scripting.engine.expression;

/// A value known when the script compiles: written in it, a constant, or worked out from those.
public record Literal(Object value) implements Expression {

    @Override
    public Object eval() {
        return this.value;
    }
}
