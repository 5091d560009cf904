package org.belnedex.dsurround.gui.overlay.lightlevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.level.LightLayer;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.gui.overlay.AbstractOverlay;
import org.belnedex.dsurround.lib.GameUtils;

/// The block and sky light where the player stands, below the crosshair, while the option is on.
public final class LightLevelOverlay extends AbstractOverlay {
    // Gap between the screen's centre and the top of the text.
    private static final int BELOW_CROSSHAIR = 8;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    private final Configuration.LightLevelOptions options;
    /// Empty while hidden.
    private String text = "";

    public LightLevelOverlay(final Configuration config) {
        this.options = config.lightLevelOptions;
    }

    @Override
    public void tick(final Minecraft client) {
        if (!this.options.enableLightLevel || client.player == null || client.level == null) {
            this.text = "";
            return;
        }
        final var pos = client.player.blockPosition();
        this.text = "Block light " + client.level.getBrightness(LightLayer.BLOCK, pos)
                + ", sky light " + client.level.getBrightness(LightLayer.SKY, pos);
    }

    @Override
    public void render(final GuiGraphicsExtractor context, final float partialTick) {
        if (this.text.isEmpty())
            return;
        final var font = GameUtils.getTextRenderer();
        context.text(font, this.text, (context.guiWidth() - font.width(this.text)) / 2, context.guiHeight() / 2 + BELOW_CROSSHAIR, TEXT_COLOR, true);
    }
}
