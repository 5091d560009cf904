// Stand-in for brigadier's LiteralCommandNode: a node matched by one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(final String literal, final Command<S> command, final Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    public String getLiteral() {
        return getName();
    }

    /** The dispatcher only calls this when the word at the cursor is this literal. */
    @Override
    public void parse(final StringReader reader, final Map<String, Object> arguments) {
        reader.setCursor(reader.getCursor() + getName().length());
    }
}
