/*
 * Builds chat feedback for the actor commands. The status method joins each actor kind's name with
 * its current count from the world actor handler. The summon method asks that handler to place an
 * actor of the given kind for the current player, then maps the outcome to a translation key. Both
 * resolve the handler from the container on every call.
 */
package org.belnedex.dsurround.commands.handlers;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.config.ActorKind;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.lib.random.Randomizer;
import org.belnedex.dsurround.processing.WorldActorHandler;

/**
 * Backend for the {@code dsactor} commands.
 */
public class ActorCommandHandler {

    private static final String KEY = "dsurround.command.dsactor.";

    public static Component status() {
        final var actors = ContainerManager.resolve(WorldActorHandler.class);
        final var counts = Arrays.stream(ActorKind.values())
                .map(kind -> kind.getName() + " " + actors.count(kind))
                .collect(Collectors.joining(", "));
        return Component.translatable(KEY + "status", counts);
    }

    public static Component summon(final ActorKind kind, @Nullable final Long seed) {
        final var actors = ContainerManager.resolve(WorldActorHandler.class);
        // A null seed draws a fresh random long; the seed actually used is passed into the message
        // either way.
        final var chosen = seed != null ? seed : Randomizer.current().nextLong();
        // With no player present the handler is never called and the outcome is treated as OFF.
        final var outcome = GameUtils.getPlayer()
                .map(player -> actors.summon(player, kind, chosen))
                .orElse(WorldActorHandler.Summoned.OFF);
        final var result = switch (outcome) {
            case STARTED -> "summon.success";
            case OFF -> "summon.off";
            case NO_PLACE -> "summon.noplace";
        };
        return Component.translatable(KEY + result, kind.getName(), Long.toString(chosen));
    }
}
