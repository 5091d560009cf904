// Stand-in for Cloth Config's AbstractConfigListEntry: a row of a config screen with a name and a value, saved
// when the screen is. For the host, rows are laid out one under the other and described as text.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.gui.AbstractConfigScreen;
import me.shedaniel.math.Rectangle;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractConfigListEntry<T> {

    public static final int ROW_HEIGHT = 24;

    private final Component fieldName;
    private @Nullable AbstractConfigScreen screen;
    /// Where the row is, set as the screen lays out its rows.
    protected final Rectangle row = new Rectangle(0, 0, 0, ROW_HEIGHT);

    protected AbstractConfigListEntry(final Component fieldName) {
        this.fieldName = fieldName;
    }

    public Component getFieldName() {
        return this.fieldName;
    }

    public Component getDisplayedFieldName() {
        return this.fieldName;
    }

    public @Nullable AbstractConfigScreen getConfigScreen() {
        return this.screen;
    }

    public void setScreen(final AbstractConfigScreen screen) {
        this.screen = screen;
    }

    public abstract @Nullable T getValue();

    public void save() {
    }

    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        return false;
    }

    /// Host: places the row at `y` and returns the height it takes.
    public int layout(final int x, final int y, final int width) {
        this.row.x = x;
        this.row.y = y;
        this.row.width = width;
        return ROW_HEIGHT;
    }

    /// Host: the row as text, `name: value`.
    public void describe(final String indent, final Consumer<String> out) {
        final var value = getValue();
        out.accept(indent + this.fieldName.getString() + (value == null ? "" : ": " + valueText(value)));
    }

    protected String valueText(final T value) {
        return value.toString();
    }

    /// Host: the row (or one inside it) whose name is the label, or null.
    public @Nullable AbstractConfigListEntry<?> find(final String label) {
        return this.fieldName.getString().equals(label) ? this : null;
    }

    /// Host: a left click on the row's name.
    public MouseButtonEvent pressPoint() {
        return new MouseButtonEvent(this.row.x + 18, this.row.y + ROW_HEIGHT / 2.0, 0);
    }

    /// Host: whether a click at the point lands on this row (or one inside it); the row that does gets it.
    public boolean contains(final double x, final double y) {
        return this.row.contains(x, y);
    }
}
