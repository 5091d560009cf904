package org.belnedex.dsurround.gui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

/// A scrolling panel of styled text, wrapped to its width. Its message is the text, so it is narrated whole.
public final class TextPanel extends AbstractWidget {

    private static final int SCROLLBAR_WIDTH = 6;

    private final Font font;
    private Component body;
    private List<FormattedText> lines = List.of();
    /// The first line shown.
    private int scroll;

    public TextPanel(final Font font, final Component body) {
        super(0, 0, 0, 0, body);
        this.font = font;
        this.body = body;
    }

    public void setBody(final Component body) {
        this.body = body;
        this.scroll = 0;
        setMessage(body);
        wrap();
    }

    public void resize(final int width, final int height) {
        setSize(width, height);
        wrap();
    }

    public int scrollbarWidth() {
        return SCROLLBAR_WIDTH;
    }

    /// The style of the text under the point, or null where there is none.
    public @Nullable Style getStyleAt(final double mouseX, final double mouseY) {
        if (!isMouseOver(mouseX, mouseY))
            return null;
        final int line = this.scroll + (int) (mouseY - getY()) / this.font.lineHeight;
        return line < this.lines.size() ? this.font.getSplitter().componentStyleAtWidth(this.lines.get(line), (int) mouseX - getX()) : null;
    }

    /// Scrolls by lines, never past the last page.
    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double horizontalAmount, final double verticalAmount) {
        final int visible = Math.max(1, getHeight() / this.font.lineHeight);
        this.scroll = Math.clamp(this.scroll - (int) Math.signum(verticalAmount), 0, Math.max(0, this.lines.size() - visible));
        return true;
    }

    private void wrap() {
        this.lines = this.font.getSplitter().splitLines(this.body, getWidth(), Style.EMPTY);
    }
}
