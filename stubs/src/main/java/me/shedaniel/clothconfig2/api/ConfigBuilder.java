// Stand-in for Cloth Config's ConfigBuilder: collects the title, categories and saving action of a config screen
// and builds it.
package me.shedaniel.clothconfig2.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.gui.AbstractConfigScreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class ConfigBuilder {

    private @Nullable Screen parent;
    /**
     * The default title is the literal text Config, where Cloth Config defaults to a translated
     * title.
     */
    private Component title = Component.literal("Config");
    private Runnable savingRunnable = () -> {
    };
    private final Map<String, Component> names = new LinkedHashMap<>();
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();

    private ConfigBuilder() {
    }

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(final @Nullable Screen parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(final Component title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder setSavingRunnable(final Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    /// Categories are told apart by their text.
    public ConfigCategory getOrCreateCategory(final Component name) {
        this.names.putIfAbsent(name.getString(), name);
        return this.categories.computeIfAbsent(name.getString(), key -> new ConfigCategory());
    }

    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilder();
    }

    /**
     * This builds a screen even with no categories or entries, where Cloth Config throws on that.
     */
    public Screen build() {
        final var categories = new LinkedHashMap<Component, List<AbstractConfigListEntry<?>>>();
        this.categories.forEach((key, category) -> categories.put(this.names.get(key), category.entries));
        return new AbstractConfigScreen(this.parent, this.title, categories, this.savingRunnable) {
        };
    }
}
