/*
 * Turns aurora state into chat feedback and forwards override commands to the aurora handler,
 * which is resolved from the container on each call. The hold methods pin an activity, phase or
 * color on the handler, and clear reports whether the handler had anything to drop. The status
 * method reads the configured style, then asks the handler for its realistic scene, current moment
 * and cinematic layout. Enum values appear in messages as lowercase names.
 */
package org.belnedex.dsurround.commands.handlers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.AuroraStyle;
import org.belnedex.dsurround.effects.aurora.AuroraActivity;
import org.belnedex.dsurround.effects.aurora.AuroraColor;
import org.belnedex.dsurround.effects.aurora.RealisticAurora;
import org.belnedex.dsurround.lib.di.ContainerManager;
import org.belnedex.dsurround.processing.AuroraHandler;

/**
 * Backend for the {@code dsaurora} commands. The status report depends on
 * the configured aurora style.
 */
public class AuroraCommandHandler {

    private static final String KEY = "dsurround.command.dsaurora.";

    /**
     * The status lines for the configured aurora style.
     */
    public static List<Component> status() {
        final var handler = handler();
        // The style is read from configuration on every call, so the report follows the current
        // setting.
        final var style = ContainerManager.resolve(Configuration.class).auroraOptions.style;
        return status(handler, style);
    }

    public static Component activity(final AuroraActivity activity) {
        handler().holdActivity(activity);
        return Component.translatable(KEY + "activity.success", name(activity));
    }

    public static Component phase(final RealisticAurora.Phase phase) {
        handler().holdPhase(phase);
        return Component.translatable(KEY + "phase.success", name(phase));
    }

    public static Component color(final AuroraColor color) {
        handler().holdColor(color);
        return Component.translatable(KEY + "color.success", name(color));
    }

    public static Component clear() {
        final var cleared = handler().clearHeld();
        return Component.translatable(KEY + (cleared ? "clear.success" : "clear.notset"));
    }

    /**
     * The status lines. Classic style returns a single line; cinematic and
     * realistic styles describe the current aurora, followed by a line of
     * held overrides if any is set.
     */
    static List<Component> status(final AuroraHandler handler, final AuroraStyle style) {
        final var lines = new ArrayList<Component>();
        if (style == AuroraStyle.CLASSIC) {
            lines.add(Component.translatable(KEY + "status.classic"));
            return lines;
        }

        // All three are fetched before branching: the cinematic report needs all three present,
        // the realistic one needs only scene and moment, and otherwise the handler's own status
        // string is shown.
        final var scene = handler.realistic();
        final var moment = handler.moment();
        final var layout = handler.cinematic();
        if (style == AuroraStyle.CINEMATIC) {
            if (layout.isPresent() && scene.isPresent() && moment.isPresent()) {
                lines.add(Component.translatable(KEY + "status.cinematic",
                        name(scene.get().activity()), name(moment.get().phase()),
                        layout.get().ribbons().size(), name(layout.get().layout())));
            } else {
                lines.add(Component.translatable(KEY + "status.none.cinematic", handler.status()));
            }
        } else if (scene.isPresent() && moment.isPresent()) {
            // Assumes the scene has at least one arc, since getFirst throws on an empty list; the
            // value is the first arc's distance minus the moment's approach, e.g. 120.0 minus 35.4
            // is rounded to 85.
            final var firstBandEdge = scene.get().arcs().getFirst().distance() - moment.get().approach();
            lines.add(Component.translatable(KEY + "status", name(scene.get().activity()),
                    name(moment.get().phase()), name(scene.get().color()),
                    scene.get().arcs().size(), Math.round(firstBandEdge)));
        } else {
            lines.add(Component.translatable(KEY + "status.none", handler.status()));
        }

        final var heldActivity = handler.heldActivity();
        final var heldPhase = handler.heldPhase();
        final var heldColor = handler.heldColor();
        // Runs for both cinematic and realistic styles and adds the held line only when at least
        // one override is present; each unset slot shows the shared notheld text.
        if (heldActivity.isPresent() || heldPhase.isPresent() || heldColor.isPresent()) {
            final var unset = Component.translatable(KEY + "status.notheld");
            lines.add(Component.translatable(KEY + "status.held",
                    heldActivity.map(value -> (Component) Component.literal(name(value))).orElse(unset),
                    heldPhase.map(value -> (Component) Component.literal(name(value))).orElse(unset),
                    heldColor.map(value -> (Component) Component.literal(name(value))).orElse(unset)));
        }
        return lines;
    }

    private static String name(final Enum<?> value) {
        // Locale.ROOT makes the lowercasing independent of the default locale, so a name such as
        // "IDLE" always becomes "idle".
        return value.name().toLowerCase(Locale.ROOT);
    }

    private static AuroraHandler handler() {
        return ContainerManager.resolve(AuroraHandler.class);
    }
}
