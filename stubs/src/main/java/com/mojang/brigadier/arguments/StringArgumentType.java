// Stand-in for brigadier's StringArgumentType: a single-word argument (letters, digits, _ - . +).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/**
 * Offers only word(), unlike brigadier, which also has string() and greedyString().
 */
public class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(final CommandContext<?> context, final String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(final StringReader reader) {
        return reader.readUnquotedString();
    }
}
