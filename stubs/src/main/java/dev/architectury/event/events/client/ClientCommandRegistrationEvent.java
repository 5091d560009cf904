// Stand-in for Architectury's ClientCommandRegistrationEvent: where mods add their client commands.
package dev.architectury.event.events.client;

import java.util.function.Supplier;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

public interface ClientCommandRegistrationEvent {

    Event<ClientCommandRegistrationEvent> EVENT = EventFactory.createLoop();

    static LiteralArgumentBuilder<ClientCommandSourceStack> literal(final String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    static <T> RequiredArgumentBuilder<ClientCommandSourceStack, T> argument(final String name, final ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    void register(CommandDispatcher<ClientCommandSourceStack> dispatcher, CommandBuildContext context);

    /// Who runs a client command: the player, whose answers go to chat.
    interface ClientCommandSourceStack {

        void arch$sendSuccess(Supplier<Component> message, boolean broadcastToAdmins);

        void arch$sendFailure(Component message);
    }
}
