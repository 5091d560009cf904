package org.belnedex.dsurround.lib.scripting;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.belnedex.dsurround.lib.scripting.engine.ScriptEngine;
import org.belnedex.dsurround.lib.scripting.engine.ScriptException;
import org.belnedex.dsurround.lib.scripting.engine.expression.Literal;

/// Named definitions shared between scripts: constants, biome functions and conditions functions.
///
/// A constant is available to every function, and a function can use the other functions of its own section.
/// Functions are defined after those they use, whatever order they were written in. A function whose use is wrong,
/// that doesn't compile, that uses one that was left out, or that is part of a cycle is left out, and a problem is
/// reported for it.
///
/// # Parameters
///
/// - {@code definitions} - Each definition, by name, case-insensitive. It can not be changed.
public record ScriptDefinitions(Map<String, Definition> definitions) {

    /// The empty one, for whoever has none.
    public static final ScriptDefinitions EMPTY = new ScriptDefinitions(Map.of());

    /// What a definition is.
    ///
    /// - {@link #CONSTANT} - A value.
    /// - {@link #BIOME} - A biome function.
    /// - {@link #CONDITIONS} - A conditions function.
    public enum Section {
        CONSTANT("constant"),
        BIOME("biome function"),
        CONDITIONS("conditions function");

        private final String description;

        Section(final String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return this.description;
        }
    }

    /// One definition.
    ///
    /// # Parameters
    ///
    /// - {@code name} - The name it is known by.
    /// - {@code section} - What it is.
    /// - {@code value} - A {@link String} for an expression, anything for a constant.
    /// - {@code source} - Where it came from, for messages.
    public record Definition(String name, Section section, Object value, String source) {
    }

    /**
     * Names that differ only in case become one entry, and the later one in the given map's
     * iteration order wins. A null map throws.
     */
    public ScriptDefinitions {
        // Copy into a case-insensitive map so lookups ignore case.
        final TreeMap<String, Definition> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        copy.putAll(definitions);
        definitions = Collections.unmodifiableMap(copy);
    }

    /// Defines the constants and the section's own functions onto the given engine. A function whose use is wrong
    /// isn't defined at all, so whatever uses it is left out too, and a function that doesn't compile is reported
    /// rather than throwing.
    ///
    /// # Parameters
    ///
    /// - {@code live} - The engine to define on. The definitions are staged on a copy and adopted at the end.
    /// - {@code section} - Which section's functions to define alongside the constants.
    /// - {@code problems} - Receives a sentence saying a definition was left out, and why.
    public void defineIn(final ScriptEngine live, final Section section, final Consumer<String> problems) {
        // Everything is defined on a staged copy of the engine, which the live one adopts at the end
        final ScriptEngine engine = live.staged();

        // Holds the constants plus the requested section's functions. A function of another
        // section is never in it, so using one is reported.
        final TreeMap<String, Definition> available = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        // First the constants, so any function can use them.
        for (final var definition : this.definitions.values()) {
            if (definition.section() == Section.CONSTANT) {
                engine.define(definition.name(), ConstantVariable.of(definition.value()));
                available.put(definition.name(), definition);
            } else if (definition.section() == section) {
                // Functions of the requested section can use one another.
                available.put(definition.name(), definition);
            }
        }

        // The definitions each function uses, and the functions left out.
        final TreeMap<String, Set<String>> uses = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Names left out. Checked again when defining, so anything that uses a left-out name is
        // dropped too.
        final TreeSet<String> broken = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

        // Check every function's uses before defining anything.
        for (final var definition : available.values()) {
            if (definition.section() == Section.CONSTANT) {
                continue;
            }
            try {
                // A function's value must be a String. Any other value fails this cast, and that
                // exception isn't caught.
                final var used = ScriptEngine.definitionsUsed((String) definition.value());

                // A function using a name that isn't available is left out.
                for (final var name : used) {
                    if (available.containsKey(name)) {
                        continue;
                    }

                    // Either it isn't defined, or it is a function of another section.
                    final var other = this.definitions.get(name);
                    problems.accept(other == null
                            ? "%s (%s) uses %s, which isn't defined".formatted(definition.name(), definition.source(), name)
                            : "%s (%s) uses %s, a %s, which a %s can't use".formatted(definition.name(), definition.source(), name, other.section(), definition.section()));
                    broken.add(definition.name());
                    // Only the first unusable name is reported for each function.
                    break;
                }

                // Kept even for a function just marked broken, so it still takes part in ordering
                // and its users are caught when defining.
                uses.put(definition.name(), used);
            } catch (final ScriptException e) {
                problems.accept("%s (%s): %s".formatted(definition.name(), definition.source(), e.getMessageForLogging((String) definition.value())));
                broken.add(definition.name());
            }
        }

        // Order the functions so each comes after those it uses, leaving out any cycles.
        final var order = new ArrayList<String>();
        // A missing entry means not yet visited, false means in progress, and true means done.
        final var state = new TreeMap<String, Boolean>(String.CASE_INSENSITIVE_ORDER);
        for (final var name : uses.keySet()) {
            this.visit(name, uses, state, new ArrayDeque<>(), order, broken, problems);
        }

        // Now it can be defined, knowing that everything it is made from is defined already.
        for (final var name : order) {
            final var definition     = available.get(name);
            if (broken.contains(name)) {
                continue;
            }
            // Used functions come earlier in the order, so any of them left out is already in
            // broken by now. Constants are never in broken.
            final var brokenUse = uses.get(name).stream().filter(broken::contains).findFirst();
            if (brokenUse.isPresent()) {
                // It is fine on its own, but uses one that was left out.
                problems.accept("%s (%s) uses %s, which was left out".formatted(name, definition.source(), brokenUse.get()));
                broken.add(name);
                continue;
            }
            final var text = (String) definition.value();
            try {
                // Compiled on the staged engine, which already has every function this one uses.
                final var compiled = engine.compile(text);

                // A literal result is the same on every call, so the function is pure.
                final var builder = new FunctionBuilder(definition.name(), engine::define);
                if (compiled instanceof final Literal literal) {
                    final var value = literal.value();
                    builder.pure().handler(c -> value);
                } else {
                    builder.handler(c -> compiled.eval());
                }
            } catch (final ScriptException e) {
                problems.accept("%s (%s): %s".formatted(name, definition.source(), e.getMessageForLogging(text)));
                broken.add(name);
            }
        }

        // Adopted even when problems were reported, so the definitions that did work take effect.
        // Any other exception skips this, and the live engine keeps what it had.
        live.adopt(engine);
    }

    // Depth-first visit adding a function to the order after those it uses. A name still in progress (false) that is
    // reached again closes a cycle, and every definition on the cycle is left out.
    private void visit(final String name, final Map<String, Set<String>> uses, final Map<String, Boolean> color, final Deque<String> trail, final List<String> order, final Set<String> broken, final Consumer<String> problems) {
        final var status = color.get(name);
        if (status != null) {
            if (!status) {
                // The trail is a stack, so descending runs from the first name pushed to the last.
                // Collecting starts at the repeated name. For example, trail a, b, c reaching a
                // again gives "a, b, c use one another: a -> b -> c -> a".
                final var cycle = new ArrayList<String>();
                boolean inCycle = false;
                var it = trail.descendingIterator();
                while (it.hasNext()) {
                    final var next = it.next();
                    // Compared without case, to match the case-insensitive maps.
                    inCycle |= next.equalsIgnoreCase(name);
                    if (inCycle) {
                        cycle.add(next);
                    }
                }

                // Report the cycle only if none of it was already left out
                if (cycle.stream().noneMatch(broken::contains)) {
                    problems.accept("%s use one another: %s -> %s".formatted(String.join(", ", cycle), String.join(" -> ", cycle), name));
                }
                // Marked even when not reported, so nothing on the cycle is defined.
                broken.addAll(cycle);
            }
            return;
        }
        color.put(name, false);
        trail.push(name);
        for (final var used : uses.getOrDefault(name, Set.of())) {
            // Only functions have uses to follow.
            if (uses.containsKey(used)) {
                visit(used, uses, color, trail, order, broken, problems);
            }
        }
        trail.pop();
        color.put(name, true);
        // Added only after everything it uses, so the order always defines used functions first.
        order.add(name);
    }

    /// Whether a name can be used for a definition: an ASCII letter or underscore, then ASCII letters, digits or
    /// underscores.
    ///
    /// # Parameters
    ///
    /// - {@code name} - What would be in `def.` after the dot.
    public static boolean isValidName(final String name) {
        // Character.isLetter accepts non-ASCII letters, so the < 128 test keeps names ASCII. An
        // empty name is invalid, and null throws.
        if (name.isEmpty() || !((Character.isLetter(name.charAt(0)) && name.charAt(0) < 128) || name.charAt(0) == '_')) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            final var c = name.charAt(i);
            if (c >= 128 || (!Character.isLetterOrDigit(c) && c != '_')) {
                return false;
            }
        }
        return true;
    }

    /// The name an expression sees a definition by.
    ///
    /// # Parameters
    ///
    /// - {@code name} - The definition's own name.
    public static String fullName(final String name) {
        // For example, "wet" gives "def.wet".
        return "def." + name;
    }
}
