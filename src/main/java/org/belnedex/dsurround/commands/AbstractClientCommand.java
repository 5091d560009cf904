package org.belnedex.dsurround.commands;

import java.util.List;
import java.util.function.Supplier;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

/// A client command: registers its tree and runs a handler per node, whose answer goes to chat.
abstract class AbstractClientCommand {

    abstract void register(CommandDispatcher<ClientCommandRegistrationEvent.ClientCommandSourceStack> dispatcher, CommandBuildContext registryAccess);

    /// Runs `handler` and sends its answer to the player.
    int execute(final CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> ctx, final Supplier<Component> handler) {
        final var message = handler.get();
        ctx.getSource().arch$sendSuccess(() -> message, false);
        return Command.SINGLE_SUCCESS;
    }

    /// Runs `handler` and sends each line of its answer to the player.
    int executeLines(final CommandContext<ClientCommandRegistrationEvent.ClientCommandSourceStack> ctx, final Supplier<List<Component>> handler) {
        final var lines = handler.get();
        lines.forEach(line -> ctx.getSource().arch$sendSuccess(() -> line, false));
        return Command.SINGLE_SUCCESS;
    }

    /// A literal node that runs `handler`.
    LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> subCommand(final String literal, final Supplier<Component> handler) {
        return ClientCommandRegistrationEvent.literal(literal).executes(ctx -> execute(ctx, handler));
    }
}
