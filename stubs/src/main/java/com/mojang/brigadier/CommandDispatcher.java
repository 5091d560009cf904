// Stand-in for brigadier's CommandDispatcher: holds the command tree, parses a typed line and runs its command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final BuiltInExceptions ERRORS = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command, merged into an existing one of the same name; returns the node in the tree. */
    public LiteralCommandNode<S> register(final LiteralArgumentBuilder<S> command) {
        final LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Parses {@code input} (a chat line without its leading {@code /}) and runs the command it ends on. */
    public int execute(final String input, final S source) throws CommandSyntaxException {
        final CommandContext<S> context = parse(root, new StringReader(input), new LinkedHashMap<>(), source);
        return context.getCommand().run(context);
    }

    /**
     * Tries the node's relevant children at the cursor and returns the context of the first path that reads
     * the whole input and ends on a command; if none does, throws the error that got furthest.
     */
    private CommandContext<S> parse(final CommandNode<S> node, final StringReader reader, final Map<String, Object> arguments, final S source) throws CommandSyntaxException {
        CommandSyntaxException furthest = null;
        for (final CommandNode<S> child : relevantChildren(node, reader, source)) {
            final StringReader branch = new StringReader(reader);
            final Map<String, Object> branchArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(branch, branchArguments);
                if (branch.canRead() && branch.peek() != ' ')
                    throw ERRORS.dispatcherExpectedArgumentSeparator().createWithContext(branch);
                if (branch.canRead()) {
                    branch.skip();
                    return parse(child, branch, branchArguments, source);
                }
                if (child.getCommand() == null)
                    throw ERRORS.dispatcherUnknownCommand().createWithContext(branch);
                return new CommandContext<>(source, reader.getString(), branchArguments, child.getCommand());
            } catch (final CommandSyntaxException e) {
                if (furthest == null || e.getCursor() > furthest.getCursor())
                    furthest = e;
            }
        }
        if (furthest != null)
            throw furthest;
        throw (node == root ? ERRORS.dispatcherUnknownCommand() : ERRORS.dispatcherUnknownArgument()).createWithContext(reader);
    }

    /** The literal child named by the word at the cursor if there is one, else every argument child. */
    private List<CommandNode<S>> relevantChildren(final CommandNode<S> node, final StringReader reader, final S source) {
        final String remaining = reader.getRemaining();
        final int space = remaining.indexOf(' ');
        final CommandNode<S> literal = node.getChild(space < 0 ? remaining : remaining.substring(0, space));
        if (literal instanceof LiteralCommandNode && literal.canUse(source))
            return List.of(literal);
        return node.getChildren().stream()
                .filter(child -> child instanceof ArgumentCommandNode && child.canUse(source))
                .toList();
    }
}
