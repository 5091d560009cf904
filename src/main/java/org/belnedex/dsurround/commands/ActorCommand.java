/*
 * Builds one client command tree: the root literal runs the actor status handler, and one child
 * literal per ActorKind summons that kind. Each handler is wrapped in a lambda given to execute or
 * subCommand, so arguments are read from the context only when the command is dispatched.
 */
package org.belnedex.dsurround.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;

import net.minecraft.commands.CommandBuildContext;

import org.belnedex.dsurround.commands.handlers.ActorCommandHandler;
import org.belnedex.dsurround.config.ActorKind;

/**
 * Client-side command for the actors. The root command {@code /dsactor} prints a status
 * summary; {@code /dsactor <actor> [seed]} summons that actor, optionally with a seed.
 */
class ActorCommand extends AbstractClientCommand {

    private static final String COMMAND = "dsactor";
    private static final String SEED = "seed";

    @Override
    public void register(final CommandDispatcher<ClientCommandRegistrationEvent.ClientCommandSourceStack> dispatcher, final CommandBuildContext registryAccess) {

        final LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> command = ClientCommandRegistrationEvent.literal(COMMAND)
                .executes(ctx -> execute(ctx, ActorCommandHandler::status));

        // Children come from ActorKind.values(), so a new enum constant gains a subcommand with no
        // edit here; each lambda captures its own kind.
        for (final var kind : ActorKind.values()) {
            // The seed argument hangs under the same child, so "/dsactor x" calls summon with a
            // null seed while "/dsactor x 42" passes 42L; longArg() accepts the full long range.
            command.then(subCommand(kind.getName(), () -> ActorCommandHandler.summon(kind, null))
                    .then(ClientCommandRegistrationEvent.argument(SEED, LongArgumentType.longArg())
                            .executes(ctx -> execute(ctx, () -> ActorCommandHandler.summon(kind, LongArgumentType.getLong(ctx, SEED))))));
        }

        // Registration happens only after the loop, so the dispatcher receives the tree with every
        // kind already attached.
        dispatcher.register(command);
    }
}
