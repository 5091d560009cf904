package org.belnedex.dsurround.gui.overlay;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.Items;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.lib.GameUtils;

/// The time of day on the level's clock, in the margin while a clock is carried in the hotbar or the off hand.
public final class ClockOverlay extends AbstractOverlay {

    private final Configuration.CompassAndClockOptions options;
    private final MarginLayout layout;
    /// Empty while hidden.
    private String text = "";

    public ClockOverlay(final Configuration config, final MarginLayout layout) {
        this.options = config.compassAndClockOptions;
        this.layout = layout;
    }

    @Override
    public void tick(final Minecraft client) {
        final var player = client.player;
        if (!this.options.showInMargin || player == null || client.level == null
                || !MarginLayout.carries(player, stack -> stack.is(Items.CLOCK))) {
            this.text = "";
            this.layout.setWatch(0, 0);
            return;
        }
        this.text = timeOfDay(client.level.getDefaultClockTime());
        final var font = GameUtils.getTextRenderer();
        this.layout.setWatch(MarginWidget.width(font, this.text), MarginWidget.height(font));
    }

    @Override
    public void render(final GuiGraphicsExtractor context, final float partialTick) {
        if (this.text.isEmpty())
            return;
        final var placement = this.layout.place(this.options.marginPosition, context.guiWidth(), context.guiHeight());
        MarginWidget.draw(context, GameUtils.getTextRenderer(), this.text, placement.watchX(), placement.watchY());
    }

    /// The 24-hour time of a clock time; a day is 24000 ticks and starts at 06:00. Example: 13500 gives "19:30".
    static String timeOfDay(final long clockTime) {
        final long ticks = Math.floorMod(clockTime, 24_000L);
        final long hours = (ticks / 1000L + 6L) % 24L;
        final long minutes = ticks % 1000L * 60L / 1000L;
        return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
    }
}
