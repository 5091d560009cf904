package org.belnedex.dsurround.lib.scripting.engine;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Supplier;

import org.belnedex.dsurround.lib.scripting.ConstantVariable;
import org.belnedex.dsurround.lib.scripting.engine.expression.Call;
import org.belnedex.dsurround.lib.scripting.engine.expression.Expression;
import org.belnedex.dsurround.lib.scripting.engine.expression.Literal;
import org.belnedex.dsurround.lib.scripting.engine.expression.Read;

/// Compiles scripts against the names defined on it. A name is a {@link ConstantVariable}, a variable read each
/// time a script runs (a {@link Supplier}), or a {@link ScriptFunction}; names are case-insensitive, and are
/// looked up when a script compiles, so a script compiled before a name is redefined keeps the old one.
public final class ScriptEngine {

    // Replaced whole by adopt, so a script compiling meanwhile sees one set of names or the other.
    private volatile Map<String, Object> definitions;

    public ScriptEngine() {
        this(Map.of());
    }

    private ScriptEngine(final Map<String, Object> definitions) {
        this.definitions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.definitions.putAll(definitions);
    }

    /// A copy to define on, which this engine can {@link #adopt} when done.
    public ScriptEngine staged() {
        return new ScriptEngine(this.definitions);
    }

    /// Takes the names of the given engine, in place of its own.
    public void adopt(final ScriptEngine staged) {
        this.definitions = staged.staged().definitions;
    }

    /// Defines a name, replacing one of the same name in any case.
    ///
    /// # Parameters
    ///
    /// - {@code name} - The name scripts use, such as `weather.isRaining` or `def.wet`.
    /// - {@code definition} - A {@link ConstantVariable}, a {@link Supplier} or a {@link ScriptFunction}.
    public void define(final String name, final Object definition) {
        if (!(definition instanceof ConstantVariable || definition instanceof Supplier || definition instanceof ScriptFunction))
            throw new IllegalArgumentException("Can't define %s as %s".formatted(name, definition));
        this.definitions.put(name, definition);
    }

    /// Compiles a script. A constant expression gives a {@link Literal}.
    public Expression compile(final String source) throws ScriptException {
        final var definitions = this.definitions;
        return Parser.parse(source, new Parser.Names() {
            @Override
            public Expression name(final String name, final int position) {
                return switch (definitions.get(name)) {
                    case final ConstantVariable constant -> new Literal(constant.value());
                    case final Supplier<?> variable -> new Read(variable);
                    case final ScriptFunction function -> throw new ScriptException("%s is a function: %s()".formatted(name, name), position);
                    case null, default -> throw new ScriptException(name + " isn't defined", position);
                };
            }

            @Override
            public Expression call(final String name, final List<Expression> arguments, final int position) {
                if (!(definitions.get(name) instanceof final ScriptFunction function))
                    throw new ScriptException(name + " isn't a function", position);
                final var call = new Call(function, arguments);
                return function.pure() && arguments.stream().allMatch(Literal.class::isInstance) ? new Literal(call.eval()) : call;
            }
        });
    }

    /// The names starting with `def.` that a script uses, spelled as in the script, without repeats in any case.
    /// Nothing is looked up, but the script must parse.
    public static Set<String> definitionsUsed(final String source) throws ScriptException {
        final var used = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // A stand-in for what each name gives, which is never worked out.
        final Expression unknown = () -> null;
        Parser.parse(source, new Parser.Names() {
            @Override
            public Expression name(final String name, final int position) {
                if (name.toLowerCase(Locale.ROOT).startsWith("def."))
                    used.add(name);
                return unknown;
            }

            @Override
            public Expression call(final String name, final List<Expression> arguments, final int position) {
                return name(name, position);
            }
        });
        return used;
    }
}
