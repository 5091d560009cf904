// Stand-in for Cloth Config's config screen: categories of rows, one under the other, with Cancel and Save
// buttons. Save saves every row, runs the saving action and goes back to the parent screen.
package me.shedaniel.clothconfig2.gui;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractConfigScreen extends Screen {

    private static final int TOP = 30;
    private static final int MARGIN = 20;

    private final @Nullable Screen parent;
    private final Map<Component, List<AbstractConfigListEntry<?>>> categories;
    private final Runnable savingRunnable;

    protected AbstractConfigScreen(final @Nullable Screen parent, final Component title, final Map<Component, List<AbstractConfigListEntry<?>>> categories, final Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = new LinkedHashMap<>(categories);
        this.savingRunnable = savingRunnable;
        this.categories.values().forEach(entries -> entries.forEach(entry -> entry.setScreen(this)));
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> onClose()).build()).setPosition(this.width / 2 - 154, this.height - 26);
        addRenderableWidget(Button.builder(Component.literal("Save"), button -> saveAll()).build()).setPosition(this.width / 2 + 4, this.height - 26);
    }

    @Override
    public void onClose() {
        // Closing goes straight back to the parent here, even with unsaved changes, where Cloth
        // Config first asks for confirmation.
        this.minecraft.setScreen(this.parent);
    }

    private void saveAll() {
        this.categories.values().forEach(entries -> entries.forEach(AbstractConfigListEntry::save));
        this.savingRunnable.run();
        onClose();
    }

    /// Rows are placed from the top, each category under a line of its own.
    private void layout() {
        int y = TOP;
        // Every category is stacked in one list here, while Cloth Config shows one category at a
        // time, chosen by tabs.
        for (final var entries : this.categories.values()) {
            y += AbstractConfigListEntry.ROW_HEIGHT;
            for (final var entry : entries)
                y += entry.layout(MARGIN, y, this.width - 2 * MARGIN);
        }
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick))
            return true;
        layout();
        for (final var entries : this.categories.values())
            for (final var entry : entries)
                if (entry.contains(event.x(), event.y()))
                    return entry.mouseClicked(event, doubleClick);
        return false;
    }

    @Override
    public void describe(final Consumer<String> out) {
        this.categories.forEach((name, entries) -> {
            out.accept("category " + name.getString());
            entries.forEach(entry -> entry.describe("  ", out));
        });
        super.describe(out);
    }

    @Override
    public boolean press(final String label) {
        layout();
        for (final var entries : this.categories.values())
            for (final var entry : entries) {
                final var found = entry.find(label);
                if (found != null) {
                    mouseClicked(found.pressPoint(), false);
                    return true;
                }
            }
        return super.press(label);
    }
}
