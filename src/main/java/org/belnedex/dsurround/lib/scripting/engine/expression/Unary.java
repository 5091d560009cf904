package org.belnedex.dsurround.lib.scripting.engine.expression;

/// `!` or `-` applied to one value.
///
/// # Parameters
///
/// - {@code position} - Where the operator is in the source, for messages.
public record Unary(String operator, Expression operand, int position) implements Expression {

    @Override
    public Object eval() {
        final var value = this.operand.eval();
        return this.operator.equals("!") ? !Values.bool(value, this.position) : -Values.number(value, this.position);
    }
}
