// Stand-in for the game's GuiGraphicsExtractor: what a screen draws. The host prints screens as text and draws no
// GUI, so nothing is recorded.
package net.minecraft.client.gui;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public final class GuiGraphicsExtractor {

    public void blitSprite(final RenderPipeline pipeline, final Identifier sprite, final int x, final int y, final int width, final int height) {
    }

    public void enableScissor(final int left, final int top, final int right, final int bottom) {
    }

    public void text(final Font font, final FormattedCharSequence text, final int x, final int y, final int color, final boolean shadow) {
    }

    public void setTooltipForNextFrame(final Component text, final int x, final int y) {
    }
}
