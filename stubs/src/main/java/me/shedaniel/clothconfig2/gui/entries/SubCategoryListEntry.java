// Stand-in for Cloth Config's SubCategoryListEntry: a labelled, folding group of rows; a click on the label opens
// or closes it.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.math.Rectangle;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class SubCategoryListEntry extends AbstractConfigListEntry<Object> {

    private final List<AbstractConfigListEntry<?>> entries;
    private final CategoryLabelWidget label = new CategoryLabelWidget();
    private boolean expanded;

    public SubCategoryListEntry(final Component fieldName, final List<AbstractConfigListEntry<?>> entries) {
        super(fieldName);
        this.entries = List.copyOf(entries);
    }

    @Override
    public @Nullable Object getValue() {
        // Gives null in this stub, unlike Cloth Config, whose sub-category row gives its list of
        // rows.
        return null;
    }

    @Override
    public void save() {
        this.entries.forEach(AbstractConfigListEntry::save);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        if (this.label.mouseClicked(event, doubleClick))
            return true;
        for (final var entry : this.entries)
            if (this.expanded && entry.contains(event.x(), event.y()))
                return entry.mouseClicked(event, doubleClick);
        return false;
    }

    @Override
    public int layout(final int x, final int y, final int width) {
        super.layout(x, y, width);
        this.label.rectangle.x = x;
        this.label.rectangle.y = y;
        this.label.rectangle.width = width;
        int height = ROW_HEIGHT;
        if (this.expanded)
            for (final var entry : this.entries)
                height += entry.layout(x + 12, y + height, width - 12);
        this.row.height = height;
        return height;
    }

    @Override
    public void describe(final String indent, final Consumer<String> out) {
        out.accept(indent + (this.expanded ? "[-] " : "[+] ") + getDisplayedFieldName().getString());
        if (this.expanded)
            this.entries.forEach(entry -> entry.describe(indent + "    ", out));
    }

    @Override
    public @Nullable AbstractConfigListEntry<?> find(final String label) {
        if (getFieldName().getString().equals(label))
            return this;
        for (final var entry : this.entries) {
            final var found = this.expanded ? entry.find(label) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /// The label: the name drawn 15 pixels into the row.
    private final class CategoryLabelWidget {

        private final Rectangle rectangle = new Rectangle(0, 0, 0, ROW_HEIGHT);

        public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
            if (event.button() != 0 || !this.rectangle.contains(event.x(), event.y()))
                return false;
            SubCategoryListEntry.this.expanded = !SubCategoryListEntry.this.expanded;
            return true;
        }
    }
}
