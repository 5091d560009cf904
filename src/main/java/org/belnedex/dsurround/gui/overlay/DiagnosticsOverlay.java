/*
 * Keeps one list of text lines that tick rebuilds and render only reads, so the frame never
 * gathers diagnostics itself. Each tick with the debug screen open raises a fresh event, then lays
 * the lines out in order: the mods line, then each non-empty section under a bracketed header. The
 * list is emptied whenever the screen is closed, and render checks the screen again so the lines
 * go away on the frame it closes rather than on the next tick.
 */
package org.belnedex.dsurround.gui.overlay;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.belnedex.dsurround.eventing.CollectDiagnosticsEvent;
import org.belnedex.dsurround.eventing.ICollectDiagnostics;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.platform.KnownMod;

/// The mod's diagnostics, shown with the debug screen (F3): the installed mods it knows, then the lines its systems
/// add to each section of a {@link CollectDiagnosticsEvent}, gathered once a tick.
public final class DiagnosticsOverlay extends AbstractOverlay {
    private static final int LEFT = 2;
    private static final int TOP = 2;
    // The debug screen's translucent grey behind each line.
    private static final int BACKGROUND = 0x90505050;
    private static final int TEXT_COLOR = 0xFFE0E0E0;

    /**
     * Replaced as a whole on each tick rather than changed in place, so render always reads a
     * complete list.
     */
    private List<Component> lines = List.of();

    @Override
    public void tick(final Minecraft client) {
        // Nothing is gathered while the screen is hidden; the emptied list keeps render from
        // drawing old lines.
        if (!client.gui.getDebugOverlay().showDebugScreen()) {
            this.lines = List.of();
            return;
        }

        final var event = new CollectDiagnosticsEvent();
        // Listeners fill the event's sections here, before they are read below.
        ICollectDiagnostics.EVENT.raise().onCollect(event);

        final List<Component> text = new ArrayList<>();
        final List<String> mods = new ArrayList<>();
        // Mods appear in the order of KnownMod's constants; one not installed gives no id and is
        // left out.
        for (final KnownMod mod : KnownMod.values())
            if (mod.showInDiagnostics())
                mod.installedId().ifPresent(mods::add);
        // With no mods to name, no "Mods:" line is added at all.
        if (!mods.isEmpty())
            text.add(Component.literal("Mods: " + String.join(", ", mods)));
        // Each section that has lines, under its name.
        for (final var section : CollectDiagnosticsEvent.Section.values()) {
            final var sectionText = event.getSectionText(section);
            if (sectionText.isEmpty())
                continue;
            // The header shows the section constant's declared name in square brackets.
            text.add(Component.literal("[" + section.name() + "]"));
            text.addAll(sectionText);
        }
        this.lines = text;
    }

    @Override
    public void render(final GuiGraphicsExtractor context, final float partialTick) {
        // Frames can come between ticks, so the debug screen is checked again here.
        if (this.lines.isEmpty() || !Minecraft.getInstance().gui.getDebugOverlay().showDebugScreen())
            return;

        final var font = GameUtils.getTextRenderer();
        int y = TOP;
        for (final Component line : this.lines) {
            // The fill starts one pixel left of and above the text, and ends one pixel short of
            // the next line. With lineHeight 9 the first line fills rows 1 to 10, and the next
            // line at y 11 fills rows 10 to 19.
            context.fill(LEFT - 1, y - 1, LEFT + font.width(line) + 1, y + font.lineHeight - 1, BACKGROUND);
            // The last argument turns off the drop shadow.
            context.text(font, line, LEFT, y, TEXT_COLOR, false);
            y += font.lineHeight;
        }
    }
}
