/*
 * Builds the whole weather command as one Brigadier tree under a single root literal and hands it
 * to the dispatcher in one register call. Each group except strength and clear is built by its own
 * helper method, which returns its subtree for the root to attach. Every leaf wraps a
 * WeatherCommandHandler call in a lambda, and typed arguments are read from the context only when
 * that leaf runs. The ground fog, frost, clouds and rainbow groups share one shape: the bare
 * literal reports status, a bounded integer sets an override, and a clear child releases it. Value
 * ranges are checked by the argument types during parsing, so handlers only ever see values inside
 * them.
 */
package org.belnedex.dsurround.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;

import java.util.Locale;

import net.minecraft.commands.CommandBuildContext;

import org.belnedex.dsurround.commands.handlers.WeatherCommandHandler;
import org.belnedex.dsurround.effects.lightning.Strike;
import org.belnedex.dsurround.runtime.weather.Wind;

/**
 * Client-side weather command. The bare {@code /dsweather} prints the status; subcommands set the
 * strength, wind, ground fog, frost, clouds and rainbow, trigger lightning, or clear overrides.
 */
class WeatherCommand extends AbstractClientCommand {

    private static final String COMMAND = "dsweather";
    private static final String STRENGTH = "strength";
    private static final String CLEAR = "clear";
    private static final String PERCENT_PARAMETER = "percent";
    private static final String WIND = "wind";
    private static final String SPEED = "speed";
    private static final String DIRECTION = "direction";
    private static final String DEGREES_PARAMETER = "degrees";
    private static final String GROUND_FOG = "groundfog";
    private static final String FROST = "frost";
    private static final String LIGHTNING = "lightning";
    private static final String CLOUDS = "clouds";
    private static final String THICKNESS_PARAMETER = "thickness";
    private static final String RAINBOW = "rainbow";
    private static final String PRIMARY = "primary";

    /**
     * Upper bound of the clouds thickness argument; its lower bound is 1, so a thickness of 0
     * fails to parse.
     */
    private static final int MAX_CLOUD_THICKNESS = 120;
    /**
     * Wind speed is the only percent argument allowed above 100: values from 0 to 300 parse, while
     * 301 is rejected.
     */
    private static final int MAX_WIND_PERCENT = 300;

    @Override
    public void register(final CommandDispatcher<ClientCommandRegistrationEvent.ClientCommandSourceStack> dispatcher, final CommandBuildContext registryAccess) {

        // Strength sits directly under the root with no executes of its own and no status or clear
        // child, so "/dsweather strength" without a number does not run anything.
        dispatcher.register(ClientCommandRegistrationEvent.literal(COMMAND)
                .executes(ctx -> execute(ctx, WeatherCommandHandler::status))
                .then(ClientCommandRegistrationEvent.literal(STRENGTH)
                        .then(ClientCommandRegistrationEvent.argument(PERCENT_PARAMETER, IntegerArgumentType.integer(0, 100))
                                .executes(ctx -> execute(ctx, () -> WeatherCommandHandler.strength(IntegerArgumentType.getInteger(ctx, PERCENT_PARAMETER))))))
                .then(subCommand(CLEAR, WeatherCommandHandler::clear))
                .then(windCommand())
                .then(groundFogCommand())
                .then(frostCommand())
                .then(cloudsCommand())
                .then(rainbowCommand())
                .then(lightningCommand()));
    }

    /**
     * A single lightning strike; the trailing argument selects the variant (defaulting to ground).
     */
    private LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> lightningCommand() {
        // A bare "/dsweather lightning" uses GROUND. Names are lowercased with Locale.ROOT so the
        // literals do not change with the default locale.
        final LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> command = ClientCommandRegistrationEvent.literal(LIGHTNING)
                .executes(ctx -> execute(ctx, () -> WeatherCommandHandler.lightning(Strike.Kind.GROUND)));
        // Each Strike.Kind gets its own child, so the ground variant is reachable both from the
        // bare literal and by its own name.
        for (final var kind : Strike.Kind.values())
            command.then(subCommand(kind.name().toLowerCase(Locale.ROOT), () -> WeatherCommandHandler.lightning(kind)));
        return command;
    }

    /**
     * Ground fog: the bare command prints the status; {@code percent} sets an override;
     * {@code clear} releases it.
     */
    private LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> groundFogCommand() {
        // "/dsweather groundfog 30" calls groundFog(30); the percent and clear children sit side
        // by side under the groundfog literal.
        return ClientCommandRegistrationEvent.literal(GROUND_FOG)
                .executes(ctx -> execute(ctx, WeatherCommandHandler::groundFogStatus))
                .then(ClientCommandRegistrationEvent.argument(PERCENT_PARAMETER, IntegerArgumentType.integer(0, 100))
                        .executes(ctx -> execute(ctx, () -> WeatherCommandHandler.groundFog(IntegerArgumentType.getInteger(ctx, PERCENT_PARAMETER)))))
                .then(subCommand(CLEAR, WeatherCommandHandler::groundFogClear));
    }

    /**
     * Overrides the cloud density and, optionally, the thickness. A bare {@code /dsweather clouds}
     * prints the status; {@code clear} releases the override.
     */
    private LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> cloudsCommand() {
        // The thickness argument is nested under percent, so "/dsweather clouds 40" calls
        // clouds(40, NaN), while "/dsweather clouds 40 60" calls clouds(40, 60); NaN marks that no
        // thickness was given.
        return ClientCommandRegistrationEvent.literal(CLOUDS)
                .executes(ctx -> execute(ctx, WeatherCommandHandler::cloudsStatus))
                .then(ClientCommandRegistrationEvent.argument(PERCENT_PARAMETER, IntegerArgumentType.integer(0, 100))
                        .executes(ctx -> execute(ctx, () -> WeatherCommandHandler.clouds(IntegerArgumentType.getInteger(ctx, PERCENT_PARAMETER), Float.NaN)))
                        .then(ClientCommandRegistrationEvent.argument(THICKNESS_PARAMETER, IntegerArgumentType.integer(1, MAX_CLOUD_THICKNESS))
                                .executes(ctx -> execute(ctx, () -> WeatherCommandHandler.clouds(
                                        IntegerArgumentType.getInteger(ctx, PERCENT_PARAMETER),
                                        IntegerArgumentType.getInteger(ctx, THICKNESS_PARAMETER))))))
                .then(subCommand(CLEAR, WeatherCommandHandler::cloudsClear));
    }

    /**
     * Rainbow: the bare command prints the status; {@code percent} sets it, and a trailing
     * {@code primary} selects the primary form; {@code clear} releases it.
     */
    private LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> rainbowCommand() {
        // The boolean flips on the trailing literal: "/dsweather rainbow 70" calls rainbow(70,
        // true), and "/dsweather rainbow 70 primary" calls rainbow(70, false).
        return ClientCommandRegistrationEvent.literal(RAINBOW)
                .executes(ctx -> execute(ctx, WeatherCommandHandler::rainbowStatus))
                .then(ClientCommandRegistrationEvent.argument(PERCENT_PARAMETER, IntegerArgumentType.integer(0, 100))
                        .executes(ctx -> execute(ctx, () -> WeatherCommandHandler.rainbow(IntegerArgumentType.getInteger(ctx, PERCENT_PARAMETER), true)))
                        .then(ClientCommandRegistrationEvent.literal(PRIMARY)
                                .executes(ctx -> execute(ctx, () -> WeatherCommandHandler.rainbow(IntegerArgumentType.getInteger(ctx, PERCENT_PARAMETER), false)))))
                .then(subCommand(CLEAR, WeatherCommandHandler::rainbowClear));
    }

    /**
     * Frost: the bare command prints the status; {@code percent} sets an override;
     * {@code clear} releases it.
     */
    private LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> frostCommand() {
        // Same shape as ground fog: "/dsweather frost 50" calls frost(50), a bare frost calls
        // frostStatus, and clear calls frostClear.
        return ClientCommandRegistrationEvent.literal(FROST)
                .executes(ctx -> execute(ctx, WeatherCommandHandler::frostStatus))
                .then(ClientCommandRegistrationEvent.argument(PERCENT_PARAMETER, IntegerArgumentType.integer(0, 100))
                        .executes(ctx -> execute(ctx, () -> WeatherCommandHandler.frost(IntegerArgumentType.getInteger(ctx, PERCENT_PARAMETER)))))
                .then(subCommand(CLEAR, WeatherCommandHandler::frostClear));
    }

    /**
     * Wind controls: a bare {@code /dsweather wind} prints the status; {@code speed} accepts up to
     * {@value #MAX_WIND_PERCENT}%; {@code direction} takes degrees or a compass point;
     * {@code clear} releases the overrides.
     */
    private LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> windCommand() {

        // Direction is held in a local so the compass loop below can add children before it is
        // attached. Degrees run from 0 to 359, so 360 is rejected. The literal has no executes, so
        // "/dsweather wind direction" alone does not run anything.
        final LiteralArgumentBuilder<ClientCommandRegistrationEvent.ClientCommandSourceStack> direction = ClientCommandRegistrationEvent.literal(DIRECTION)
                .then(ClientCommandRegistrationEvent.argument(DEGREES_PARAMETER, IntegerArgumentType.integer(0, 359))
                        .executes(ctx -> execute(ctx, () -> WeatherCommandHandler.windDirection(IntegerArgumentType.getInteger(ctx, DEGREES_PARAMETER)))));

        // Each name from Wind.compassPoints() becomes its own literal. Wind.bearingOf turns that
        // name into the value passed to windDirection, so the degrees path and the compass-point
        // path end in the same handler.
        for (final var point : Wind.compassPoints())
            direction.then(subCommand(point, () -> WeatherCommandHandler.windDirection(Wind.bearingOf(point))));

        // Assembles the wind group. The bare literal reports status, speed takes the wider percent
        // range, direction is the subtree built above, and clear calls windClear.
        return ClientCommandRegistrationEvent.literal(WIND)
                .executes(ctx -> execute(ctx, WeatherCommandHandler::windStatus))
                .then(ClientCommandRegistrationEvent.literal(SPEED)
                        .then(ClientCommandRegistrationEvent.argument(PERCENT_PARAMETER, IntegerArgumentType.integer(0, MAX_WIND_PERCENT))
                                .executes(ctx -> execute(ctx, () -> WeatherCommandHandler.windSpeed(IntegerArgumentType.getInteger(ctx, PERCENT_PARAMETER))))))
                .then(direction)
                .then(subCommand(CLEAR, WeatherCommandHandler::windClear));
    }
}
