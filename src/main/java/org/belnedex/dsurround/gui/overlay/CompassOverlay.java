package org.belnedex.dsurround.gui.overlay;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Items;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.runtime.weather.Wind;

/// The heading the player faces, as a compass point and a bearing, in the margin while a compass is carried in the
/// hotbar or the off hand.
public final class CompassOverlay extends AbstractOverlay {

    private final Configuration.CompassAndClockOptions options;
    private final MarginLayout layout;
    /// Empty while hidden.
    private String text = "";

    public CompassOverlay(final Configuration config, final MarginLayout layout) {
        this.options = config.compassAndClockOptions;
        this.layout = layout;
    }

    @Override
    public void tick(final Minecraft client) {
        final var player = client.player;
        if (!this.options.showInMargin || player == null || !MarginLayout.carries(player, stack -> stack.is(Items.COMPASS))) {
            this.text = "";
            this.layout.setCompass(0, 0);
            return;
        }
        this.text = heading(player.getYRot());
        final var font = GameUtils.getTextRenderer();
        this.layout.setCompass(MarginWidget.width(font, this.text), MarginWidget.height(font));
    }

    @Override
    public void render(final GuiGraphicsExtractor context, final float partialTick) {
        if (this.text.isEmpty())
            return;
        final var placement = this.layout.place(this.options.marginPosition, context.guiWidth(), context.guiHeight());
        MarginWidget.draw(context, GameUtils.getTextRenderer(), this.text, placement.compassX(), placement.compassY());
    }

    /// The compass point and bearing, clockwise from north, of a yaw. Yaw 0 faces south and grows toward the west.
    /// Example: yaw 90 gives "west 270°", yaw -45 gives "southeast 135°".
    static String heading(final float yaw) {
        final int bearing = Math.floorMod(Math.round(Mth.wrapDegrees(yaw + 180F)), 360);
        return String.format(Locale.ROOT, "%s %d°", Wind.compassPoint(bearing), bearing);
    }
}
