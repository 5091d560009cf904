// Stand-in for the game's ObjectSelectionList: a list of rows of one height, one of them selected; a click selects
// the row under it.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {

    protected final Minecraft minecraft;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private @Nullable E selected;

    protected ObjectSelectionList(final Minecraft minecraft, final int width, final int height, final int y, final int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    protected int addEntry(final E entry) {
        entry.list = this;
        this.entries.add(entry);
        return this.entries.size() - 1;
    }

    public List<E> children() {
        return Collections.unmodifiableList(this.entries);
    }

    public @Nullable E getSelected() {
        return this.selected;
    }

    public void setSelected(final @Nullable E entry) {
        this.selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + getWidth() / 2 - getRowWidth() / 2;
    }

    protected int scrollBarX() {
        return getRowLeft() + getRowWidth() + 6;
    }

    public int scrollbarWidth() {
        return 6;
    }

    public void updateSizeAndPosition(final int width, final int height, final int x, final int y) {
        setSize(width, height);
        setPosition(x, y);
    }

    /**
     * These three have empty bodies here, while the game's list draws its background and
     * separators and clips its rows in them.
     */
    protected void extractListBackground(final GuiGraphicsExtractor graphics) {
    }

    protected void enableScissor(final GuiGraphicsExtractor graphics) {
    }

    protected void extractListSeparators(final GuiGraphicsExtractor graphics) {
    }

    /// The row under the click gets it.
    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        if (!isMouseOver(event.x(), event.y()))
            return false;
        // Unlike the game's list, rows here do not scroll and have no padding: a click at y 47 in
        // a list at y 32 with rows 10 high is in row 1.
        final int index = (int) (event.y() - getY()) / this.itemHeight;
        return index < this.entries.size() && this.entries.get(index).mouseClicked(event, doubleClick);
    }

    @Override
    public void describe(final Consumer<String> out) {
        this.entries.forEach(entry -> out.accept((entry == this.selected ? "> " : "  ") + entry.getNarration().getString()));
    }

    @Override
    public @Nullable MouseButtonEvent pressPoint(final String label) {
        for (int i = 0; i < this.entries.size(); i++)
            if (this.entries.get(i).getNarration().getString().equals(label))
                return new MouseButtonEvent(getRowLeft() + 1, getY() + i * this.itemHeight + this.itemHeight / 2.0, 0);
        return null;
    }

    public abstract static class Entry<E extends Entry<E>> {

        ObjectSelectionList<E> list;

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta);

        public abstract Component getNarration();

        public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
            return false;
        }

        public int getContentX() {
            return this.list.getRowLeft();
        }

        public int getContentWidth() {
            return this.list.getRowWidth();
        }

        public int getContentYMiddle() {
            return this.list.getY() + this.list.entries.indexOf(this) * this.list.itemHeight + this.list.itemHeight / 2;
        }
    }
}
