package org.belnedex.dsurround.lib.scripting.engine.expression;

import java.util.Objects;

/// An operator between two values. `&&` and `||` look at the right one only when the left one doesn't decide.
///
/// # Parameters
///
/// - {@code position} - Where the operator is in the source, for messages.
public record Binary(String operator, Expression left, Expression right, int position) implements Expression {

    @Override
    public Object eval() {
        final var first = this.left.eval();
        switch (this.operator) {
            case "&&":
                return Values.bool(first, this.position) && Values.bool(this.right.eval(), this.position);
            case "||":
                return Values.bool(first, this.position) || Values.bool(this.right.eval(), this.position);
            case "==":
                return same(first, this.right.eval());
            case "!=":
                return !same(first, this.right.eval());
            default:
                break;
        }
        final var a = Values.number(first, this.position);
        final var b = Values.number(this.right.eval(), this.position);
        return switch (this.operator) {
            case "<" -> a < b;
            case "<=" -> a <= b;
            case ">" -> a > b;
            case ">=" -> a >= b;
            case "+" -> a + b;
            case "-" -> a - b;
            case "*" -> a * b;
            case "/" -> a / b;
            case "%" -> a % b;
            default -> throw new IllegalStateException("Unknown operator " + this.operator);
        };
    }

    // Numbers are equal by value whatever their type, so a float variable equals the 0.5 written in a script.
    private static boolean same(final Object a, final Object b) {
        return a instanceof final Number x && b instanceof final Number y ? x.doubleValue() == y.doubleValue() : Objects.equals(a, b);
    }
}
