package org.belnedex.dsurround.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;

import net.minecraft.commands.CommandBuildContext;

import org.belnedex.dsurround.profiling.ProfileScene;
import org.belnedex.dsurround.profiling.Profiler;

/**
 * Client-side command that records a profile: {@code /dsprofile <scene> [seconds]} sets up the
 * scene, lets it settle, records and reports the archive.
 */
class ProfileCommand extends AbstractClientCommand {

    private static final String COMMAND = "dsprofile";

    /** Seconds recorded when none are given. */
    static final int DEFAULT_SECONDS = 30;

    /** The longest recording asked for. */
    static final int MAX_SECONDS = 600;

    @Override
    public void register(final CommandDispatcher<ClientCommandRegistrationEvent.ClientCommandSourceStack> dispatcher, final CommandBuildContext registryAccess) {
        final LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> root = ClientCommandRegistrationEvent.literal(COMMAND);
        for (final var scene : ProfileScene.values())
            root.then(ClientCommandRegistrationEvent.literal(scene.commandName())
                    .executes(ctx -> executeLines(ctx, () -> Profiler.start(scene, DEFAULT_SECONDS)))
                    .then(ClientCommandRegistrationEvent.argument("seconds", IntegerArgumentType.integer(1, MAX_SECONDS))
                            .executes(ctx -> executeLines(ctx, () -> Profiler.start(scene, IntegerArgumentType.getInteger(ctx, "seconds"))))));
        dispatcher.register(root);
    }
}
