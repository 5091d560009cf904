/*
 * Registers the four client commands with Architectury, unless FeatureConflict has blocked client
 * commands.
 */
package org.belnedex.dsurround.commands;

import java.util.List;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;

import org.belnedex.dsurround.lib.platform.FeatureConflict;

/// Registers the mod's client commands, unless a mod that breaks them is installed.
public final class ClientCommands {

    private ClientCommands() {
    }

    public static void register() {
        if (FeatureConflict.CLIENT_COMMANDS.isBlocked())
            return;
        final List<AbstractClientCommand> commands = List.of(new ActorCommand(), new AuroraCommand(), new WeatherCommand(), new ProfileCommand());
        // The command objects are built once. Each time the registration event fires, every
        // command adds its tree to the dispatcher it is given.
        ClientCommandRegistrationEvent.EVENT.register((dispatcher, context) -> commands.forEach(command -> command.register(dispatcher, context)));
    }
}
