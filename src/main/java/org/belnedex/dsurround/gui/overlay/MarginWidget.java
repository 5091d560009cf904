package org.belnedex.dsurround.gui.overlay;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/// The box the compass and the clock draw their text in, sized by the text and placed by its centre.
final class MarginWidget {
    private static final int PADDING = 3;
    private static final int BACKGROUND = 0x90000000;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    private MarginWidget() {
    }

    static float width(final Font font, final String text) {
        return font.width(text) + PADDING * 2;
    }

    static float height(final Font font) {
        return font.lineHeight + PADDING * 2;
    }

    /// The box and its text around a centre, rounded to whole GUI pixels.
    static void draw(final GuiGraphicsExtractor context, final Font font, final String text, final float centerX, final float centerY) {
        final int left = Math.round(centerX - width(font, text) / 2F);
        final int top = Math.round(centerY - height(font) / 2F);
        context.fill(left, top, left + Math.round(width(font, text)), top + Math.round(height(font)), BACKGROUND);
        context.text(font, text, left + PADDING, top + PADDING, TEXT_COLOR, true);
    }
}
