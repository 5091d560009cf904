/*
 * Works in two passes: tokenize turns the source into a list of tokens ending with an END
 * sentinel, and the parsing methods then read that list through one shared cursor, `next`. Each
 * precedence level calls the next tighter one for its operands, down to unary and value. Value
 * calls back into or for parenthesised expressions and arguments. Names and calls are handed to
 * the caller's Names, and every syntax error is thrown as a ScriptException carrying the character
 * position.
 */
package org.belnedex.dsurround.lib.scripting.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.belnedex.dsurround.lib.scripting.engine.expression.Binary;
import org.belnedex.dsurround.lib.scripting.engine.expression.Expression;
import org.belnedex.dsurround.lib.scripting.engine.expression.Literal;
import org.belnedex.dsurround.lib.scripting.engine.expression.Unary;

/// Splits a script into tokens and parses them, by recursive descent, into expressions. From loosest to
/// tightest: `||`, `&&`, `== !=`, `< <= > >=`, `+ -`, `* / %`, then `!` and `-` before a value. A value is a
/// number, a string in single or double quotes, `true` or `false`, a name (letters, digits, underscores and
/// dots), a call `name(argument, …)` or an expression in parentheses. Operators on constant values are worked
/// out here, so a constant expression gives a {@link Literal}.
final class Parser {

    /// What names and calls stand for.
    interface Names {

        /**
         * Turns a bare name such as `def.isStormy` into an expression; position is its first
         * character in the source.
         */
        Expression name(String name, int position);

        /**
         * Turns a call into an expression after its arguments have been parsed.
         */
        Expression call(String name, List<Expression> arguments, int position);
    }

    private enum Kind { NUMBER, STRING, NAME, SYMBOL, END }

    private record Token(Kind kind, String text, int position) {
    }

    /**
     * The two-character symbols come first, because findFirst takes the first match, so `<=` is
     * never read as `<` and then an unknown `=`.
     */
    private static final List<String> SYMBOLS = List.of("&&", "||", "==", "!=", "<=", ">=", "<", ">", "!", "+", "-", "*", "/", "%", "(", ")", ",");

    private final List<Token> tokens;
    private final Names names;
    /**
     * The index of the next unread token; the parsing methods advance it as they consume tokens.
     */
    private int next;

    private Parser(final List<Token> tokens, final Names names) {
        this.tokens = tokens;
        this.names = names;
    }

    static Expression parse(final String source, final Names names) {
        final var parser = new Parser(tokenize(source), names);
        final var expression = parser.or();
        // The whole source must be consumed: `1 2` parses `1`, then stops at `2` and fails with
        // "unexpected '2'".
        final var last = parser.tokens.get(parser.next);
        if (last.kind() != Kind.END)
            throw new ScriptException("unexpected " + describe(last), last.position());
        return expression;
    }

    private static List<Token> tokenize(final String source) {
        final var tokens = new ArrayList<Token>();
        int i = 0;
        while (i < source.length()) {
            final var c = source.charAt(i);
            final int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (Character.isDigit(c)) {
                while (i < source.length() && Character.isDigit(source.charAt(i)))
                    i++;
                // A fraction part is taken only when a digit follows the dot, so `3.5` is one
                // number, while `3.x` gives `3` and then fails on the unknown symbol '.'.
                if (i + 1 < source.length() && source.charAt(i) == '.' && Character.isDigit(source.charAt(i + 1))) {
                    i++;
                    while (i < source.length() && Character.isDigit(source.charAt(i)))
                        i++;
                }
                tokens.add(new Token(Kind.NUMBER, source.substring(start, i), start));
            } else if (Character.isLetter(c) || c == '_') {
                // Dots are part of names, so `def.isStormy` is a single name token.
                while (i < source.length() && (Character.isLetterOrDigit(source.charAt(i)) || source.charAt(i) == '_' || source.charAt(i) == '.'))
                    i++;
                tokens.add(new Token(Kind.NAME, source.substring(start, i), start));
            } else if (c == '\'' || c == '"') {
                // There are no escapes: the string ends at the next matching quote, so `'it''s'`
                // is two strings.
                final var end = source.indexOf(c, i + 1);
                if (end < 0)
                    throw new ScriptException("the string has no closing " + c, start);
                tokens.add(new Token(Kind.STRING, source.substring(i + 1, end), start));
                i = end + 1;
            } else {
                final var rest = source.substring(i);
                final var symbol = SYMBOLS.stream().filter(rest::startsWith).findFirst()
                        .orElseThrow(() -> new ScriptException("unknown symbol '" + c + "'", start));
                tokens.add(new Token(Kind.SYMBOL, symbol, start));
                i += symbol.length();
            }
        }
        // The END sentinel lets every peek read a token without going past the end of the list.
        tokens.add(new Token(Kind.END, "", source.length()));
        return tokens;
    }

    private Expression or() {
        return operators(this::and, "||");
    }

    private Expression and() {
        return operators(this::equality, "&&");
    }

    private Expression equality() {
        return operators(this::comparison, "==", "!=");
    }

    private Expression comparison() {
        return operators(this::sum, "<", "<=", ">", ">=");
    }

    private Expression sum() {
        return operators(this::product, "+", "-");
    }

    private Expression product() {
        return operators(this::unary, "*", "/", "%");
    }

    // Operands joined by operators of one level, from left to right.
    private Expression operators(final Supplier<Expression> operand, final String... operators) {
        var left = operand.get();
        // peekSymbol gives "" for tokens that are not symbols, and "" is in no operator list, so
        // the loop stops at values and at END.
        while (List.of(operators).contains(peekSymbol())) {
            final var operator = this.tokens.get(this.next++);
            final var right = operand.get();
            final var binary = new Binary(operator.text(), left, right, operator.position());
            // Operators are left-associative, so `1 - 2 - 3` becomes (1 - 2) - 3 = -4. When both
            // sides are literals the result is worked out now, so `2 * 3 + x` becomes Literal 6
            // plus x.
            left = left instanceof Literal && right instanceof Literal ? new Literal(binary.eval()) : binary;
        }
        return left;
    }

    private Expression unary() {
        final var symbol = peekSymbol();
        if (!symbol.equals("!") && !symbol.equals("-"))
            return value();
        final var operator = this.tokens.get(this.next++);
        // Recurses so that prefixes stack, as in `!!x` or `--1`. Because it binds tighter than
        // product, `-a * b` means (-a) * b.
        final var operand = unary();
        final var unary = new Unary(symbol, operand, operator.position());
        return operand instanceof Literal ? new Literal(unary.eval()) : unary;
    }

    private Expression value() {
        final var token = this.tokens.get(this.next++);
        switch (token.kind()) {
            case NUMBER:
                // Every number becomes a double, so `2` and `2.0` are the same literal.
                return new Literal(Double.parseDouble(token.text()));
            case STRING:
                return new Literal(token.text());
            case NAME:
                final var lower = token.text().toLowerCase(Locale.ROOT);
                // Case is ignored, so `TRUE` is the literal true; any other name keeps its case.
                if (lower.equals("true") || lower.equals("false"))
                    return new Literal(lower.equals("true"));
                if (!peekSymbol().equals("("))
                    return this.names.name(token.text(), token.position());
                this.next++;
                final var arguments = new ArrayList<Expression>();
                // An empty list is allowed for `f()`. With `f(1,)`, the second argument reaches
                // value at `)` and fails with "expected a value".
                if (!peekSymbol().equals(")")) {
                    arguments.add(or());
                    while (peekSymbol().equals(",")) {
                        this.next++;
                        arguments.add(or());
                    }
                }
                expect(")");
                return this.names.call(token.text(), arguments, token.position());
            // Only symbols and END reach this branch; END's text is "", so a script that ends too
            // early fails with "expected a value, found the end".
            default:
                if (!token.text().equals("("))
                    throw new ScriptException("expected a value, found " + describe(token), token.position());
                final var inner = or();
                expect(")");
                return inner;
        }
    }

    private String peekSymbol() {
        final var token = this.tokens.get(this.next);
        return token.kind() == Kind.SYMBOL ? token.text() : "";
    }

    /**
     * Consumes the symbol only when it matches; otherwise the error points at the token that was
     * found instead.
     */
    private void expect(final String symbol) {
        final var token = this.tokens.get(this.next);
        if (!peekSymbol().equals(symbol))
            throw new ScriptException("expected '" + symbol + "', found " + describe(token), token.position());
        this.next++;
    }

    private static String describe(final Token token) {
        return token.kind() == Kind.END ? "the end" : "'" + token.text() + "'";
    }
}
