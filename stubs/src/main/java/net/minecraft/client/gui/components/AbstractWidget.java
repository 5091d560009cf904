// Stand-in for the game's AbstractWidget: a placed, sized part of a screen with a message; clicked and scrolled.
// For the host it describes itself as text and tells where a press on a label lands.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractWidget {

    public boolean active = true;
    private int x;
    private int y;
    private int width;
    private int height;
    private Component message;
    private boolean focused;

    protected AbstractWidget(final int x, final int y, final int width, final int height, final Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getRight() {
        return this.x + this.width;
    }

    public int getBottom() {
        return this.y + this.height;
    }

    public void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public Component getMessage() {
        return this.message;
    }

    public void setMessage(final Component message) {
        this.message = message;
    }

    public boolean isFocused() {
        return this.focused;
    }

    public void setFocused(final boolean focused) {
        this.focused = focused;
    }

    public boolean isMouseOver(final double mouseX, final double mouseY) {
        return this.active && mouseX >= this.x && mouseX < getRight() && mouseY >= this.y && mouseY < getBottom();
    }

    /// A left click over the widget clicks it.
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        if (event.button() != 0 || !isMouseOver(event.x(), event.y()))
            return false;
        onClick(event, doubleClick);
        return true;
    }

    public void onClick(final MouseButtonEvent event, final boolean doubleClick) {
    }

    public boolean mouseScrolled(final double mouseX, final double mouseY, final double horizontalAmount, final double verticalAmount) {
        return false;
    }

    /// Host: the widget as lines of text, its message by default.
    public void describe(final Consumer<String> out) {
        this.message.getString().lines().forEach(out);
    }

    /// Host: a left click in the middle of the widget when its message is the label.
    public @Nullable MouseButtonEvent pressPoint(final String label) {
        return this.message.getString().equals(label) ? new MouseButtonEvent(this.x + this.width / 2.0, this.y + this.height / 2.0, 0) : null;
    }
}
