// Stand-in for brigadier's CommandContext: the source, input and parsed arguments a command runs with.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;

    public CommandContext(final S source, final String input, final Map<String, Object> arguments, final Command<S> command) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public Command<S> getCommand() {
        return command;
    }

    public <V> V getArgument(final String name, final Class<V> clazz) {
        final Object value = arguments.get(name);
        if (value == null)
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // A mismatched type throws ClassCastException here, and int.class always fails. Brigadier
        // maps primitives to wrappers and throws IllegalArgumentException instead.
        return clazz.cast(value);
    }
}
