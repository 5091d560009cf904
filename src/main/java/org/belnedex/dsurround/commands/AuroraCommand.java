/*
 * Builds the /dsaurora command tree. Under activity, phase and color there is one literal for each
 * constant of the matching enum, and each calls the matching hold in AuroraCommandHandler. The
 * bare root prints the status, and clear releases the holds.
 */
package org.belnedex.dsurround.commands;

import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;

import net.minecraft.commands.CommandBuildContext;

import org.belnedex.dsurround.commands.handlers.AuroraCommandHandler;
import org.belnedex.dsurround.effects.aurora.AuroraActivity;
import org.belnedex.dsurround.effects.aurora.AuroraColor;
import org.belnedex.dsurround.effects.aurora.RealisticAurora;

/**
 * Client-side command for the auroras. The root command {@code /dsaurora} reports the status;
 * {@code activity}, {@code phase} and {@code color} hold a value, {@code clear} releases the holds.
 */
class AuroraCommand extends AbstractClientCommand {

    private static final String COMMAND = "dsaurora";

    @Override
    public void register(final CommandDispatcher<ClientCommandRegistrationEvent.ClientCommandSourceStack> dispatcher, final CommandBuildContext registryAccess) {
        final LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> activity = ClientCommandRegistrationEvent.literal("activity");
        // Each constant becomes a literal named after it in lower case, so adding a constant to
        // one of these enums adds a subcommand without any other change. The lambda captures the
        // loop variable, which is a new final value on each pass.
        for (final var value : AuroraActivity.values())
            activity.then(subCommand(name(value), () -> AuroraCommandHandler.activity(value)));
        final LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> phase = ClientCommandRegistrationEvent.literal("phase");
        for (final var value : RealisticAurora.Phase.values())
            phase.then(subCommand(name(value), () -> AuroraCommandHandler.phase(value)));
        final LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> color = ClientCommandRegistrationEvent.literal("color");
        for (final var value : AuroraColor.values())
            color.then(subCommand(name(value), () -> AuroraCommandHandler.color(value)));

        // The root sends the status as several chat lines through executeLines, while every
        // subcommand sends a single message through subCommand.
        dispatcher.register(ClientCommandRegistrationEvent.literal(COMMAND)
                .executes(ctx -> executeLines(ctx, AuroraCommandHandler::status))
                .then(activity)
                .then(phase)
                .then(color)
                .then(subCommand("clear", AuroraCommandHandler::clear)));
    }

    private static String name(final Enum<?> value) {
        return value.name().toLowerCase(Locale.ROOT);
    }
}
