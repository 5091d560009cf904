// Stand-in for the game's HeaderAndFooterLayout: a screen split into a header with the title, the content, and a
// footer whose widgets sit centred in a row.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class HeaderAndFooterLayout {

    private static final int DEFAULT_HEIGHT = 33;

    private final Screen screen;
    private final List<AbstractWidget> footer = new ArrayList<>();

    public HeaderAndFooterLayout(final Screen screen) {
        this.screen = screen;
    }

    /// The title is drawn by the screen; the header keeps its height.
    public void addTitleHeader(final Component title, final Font font) {
    }

    public <T extends AbstractWidget> T addToFooter(final T widget) {
        this.footer.add(widget);
        return widget;
    }

    public void visitWidgets(final Consumer<AbstractWidget> visitor) {
        this.footer.forEach(visitor);
    }

    /// Places the footer's widgets side by side, centred in the footer.
    public void arrangeElements() {
        int x = (this.screen.width - this.footer.stream().mapToInt(widget -> widget.getWidth() + 8).sum() + 8) / 2;
        for (final var widget : this.footer) {
            widget.setPosition(x, this.screen.height - DEFAULT_HEIGHT / 2 - widget.getHeight() / 2);
            x += widget.getWidth() + 8;
        }
    }

    public int getHeaderHeight() {
        return DEFAULT_HEIGHT;
    }

    public int getContentHeight() {
        return this.screen.height - 2 * DEFAULT_HEIGHT;
    }
}
