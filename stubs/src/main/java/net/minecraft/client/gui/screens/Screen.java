// Stand-in for the game's Screen: a titled screen of widgets, built when it is shown, clicked and scrolled. For the
// host it describes itself as text and presses the widget that carries a label.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

public abstract class Screen {

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(final Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return this.title;
    }

    /// Builds the screen for the window size.
    public final void init(final Minecraft minecraft, final int width, final int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        this.children.clear();
        init();
    }

    protected void init() {
    }

    protected void repositionElements() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(final T widget) {
        this.children.add(widget);
        return widget;
    }

    protected void setInitialFocus(final AbstractWidget widget) {
        widget.setFocused(true);
    }

    public void onClose() {
        this.minecraft.setScreen(null);
    }

    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        for (final var child : this.children)
            if (child.mouseClicked(event, doubleClick))
                return true;
        return false;
    }

    public boolean mouseScrolled(final double mouseX, final double mouseY, final double horizontalAmount, final double verticalAmount) {
        for (final var child : this.children)
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount))
                return true;
        return false;
    }

    /// Runs the click event of a clicked piece of text.
    public boolean handleComponentClicked(final @Nullable Style style) {
        if (style == null || style.getClickEvent() == null)
            return false;
        defaultHandleClickEvent(style.getClickEvent(), this.minecraft, this);
        return true;
    }

    /// A link is offered to the player; here it is printed.
    protected static void defaultHandleClickEvent(final ClickEvent event, final Minecraft minecraft, final @Nullable Screen screen) {
        if (event instanceof final ClickEvent.OpenUrl link)
            System.out.println("[screen] open link " + link.uri());
    }

    /// Host: the widgets as lines of text.
    public void describe(final Consumer<String> out) {
        this.children.forEach(child -> child.describe(out));
    }

    /// Host: clicks the first widget that carries the label; false when none does.
    public boolean press(final String label) {
        for (final var child : this.children) {
            final var point = child.pressPoint(label);
            if (point != null) {
                mouseClicked(point, false);
                return true;
            }
        }
        return false;
    }
}
