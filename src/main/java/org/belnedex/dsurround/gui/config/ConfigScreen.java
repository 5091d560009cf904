/*
 * Builds a Cloth Config screen whose rows read their starting values from the configuration
 * objects and write back only through save consumers when the user saves. Preset files from every
 * resource pack are parsed, merged and checked by presets(), then offered as one selector per
 * group. The selectors and the saving runnable share the chosen list: selectors fill it during the
 * save, and the runnable applies it afterwards. add() walks nested option groups recursively,
 * building dotted paths that double as translation keys, and entry() maps each option kind to a
 * row type.
 */
package org.belnedex.dsurround.gui.config;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.eventing.IConfigChangedEvent;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.lib.config.ConfigElement;
import org.belnedex.dsurround.lib.config.ConfigPreset;
import org.belnedex.dsurround.lib.config.ITranslatedEnum;

/// The config screen, built with Cloth Config from the configuration's specification: the presets and the
/// credits first, then a category per option group, its inner groups folding. An option's name is the
/// language key `<root>.<path>`. Saving sets the options, then the chosen presets, writes the file and tells
/// [IConfigChangedEvent].
public final class ConfigScreen {

    /// The presets file, in every resource pack; later packs add to, replace or (with hidden presets) remove
    /// earlier ones.
    private static final Identifier PRESETS = Identifier.fromNamespaceAndPath("dsurround", "presets.json");

    private ConfigScreen() {
    }

    public static Screen create(final Screen parent, final Configuration config) {
        final var root = config.getTranslationRoot();
        // Presets picked in this save are applied after the option rows have stored their values,
        // so a preset's settings win over any edits made to the same options.
        final var chosen = new ArrayList<ConfigPreset>();
        final var builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.translatable(root + ".title"))
                .setSavingRunnable(() -> {
                    // A preset's problems are logged with its id rather than stopping the save.
                    // The file is written only after every chosen preset has been applied, and
                    // listeners are told only after that.
                    chosen.forEach(preset -> preset.apply(config).forEach(problem -> Library.LOGGER.warn("Preset %s: %s", preset.id(), problem)));
                    config.save();
                    IConfigChangedEvent.EVENT.raise().onChange(config);
                });
        final var entries = builder.entryBuilder();

        final var general = builder.getOrCreateCategory(Component.translatable(root + ".presets"));
        final var presets = presets(config);
        // One selector per group, in the order ConfigPreset.groups gives. Each selector lists only
        // that group's presets, keeping their merged order, after the empty "none" choice.
        for (final var group : ConfigPreset.groups(presets)) {
            // The first choice, "", is no preset.
            final var ids = new ArrayList<String>(List.of(""));
            presets.stream().filter(preset -> preset.group().equals(group)).forEach(preset -> ids.add(preset.id()));
            // The name provider and save consumer look presets up by id. The ids came from this
            // same list, so find always succeeds here.
            general.addEntry(entries.startSelector(Component.literal(ConfigPreset.displayGroup(config, group)), ids.toArray(String[]::new), "")
                    .setNameProvider(id -> id.isEmpty() ? Component.translatable(root + ".presets.none") : Component.literal(find(presets, id).displayName(config)))
                    .setSaveConsumer(id -> {
                        if (!id.isEmpty())
                            chosen.add(find(presets, id));
                    })
                    .build());
        }
        // The credits row sits after the preset selectors and before any loose top-level options
        // added below.
        general.addEntry(new CreditsEntry());

        // A top-level group gets its own category. Any other top-level element is cast to
        // PropertyValue and its row goes into the presets category.
        for (final var element : config.getSpecification())
            if (element instanceof final ConfigElement.PropertyGroup group) {
                final ConfigCategory category = builder.getOrCreateCategory(Component.translatable(root + "." + group.fieldName()));
                // The group's instance is the object whose fields its rows read and write. The
                // path starts at the group's field name, so a key reads root.group.field.
                add(entries, root, group, group.getInstance(config), group.fieldName(), category::addEntry);
            } else
                general.addEntry(entry(entries, root, (ConfigElement.PropertyValue<?>) element, config, element.fieldName()));
        return builder.build();
    }

    /// The rows of a group's options and, folding, of its inner groups.
    private static void add(final ConfigEntryBuilder entries, final String root, final ConfigElement.PropertyGroup group, final Object holder, final String path,
            final Consumer<AbstractConfigListEntry<?>> out) {
        // Paths grow by one segment per level. For example, group "a" holding group "b" holding
        // option "c" gives the key root.a.b.c.
        for (final var child : group.getChildren()) {
            final var childPath = path + "." + child.fieldName();
            if (child instanceof final ConfigElement.PropertyGroup inner) {
                final var sub = entries.startSubCategory(Component.translatable(root + "." + childPath));
                add(entries, root, inner, inner.getInstance(holder), childPath, sub::add);
                // The subcategory is built only after the recursive call has added all of its
                // children.
                out.accept(sub.build());
            } else
                out.accept(entry(entries, root, (ConfigElement.PropertyValue<?>) child, holder, childPath));
        }
    }

    /// The row of one option; a number saved is clamped into its range.
    private static AbstractConfigListEntry<?> entry(final ConfigEntryBuilder entries, final String root, final ConfigElement.PropertyValue<?> property, final Object holder,
            final String path) {
        final var name = Component.translatable(root + "." + path);
        // Exactly five option kinds have a row. Any other PropertyValue throws here, which stops
        // the whole screen from being built.
        return switch (property) {
            case final ConfigElement.BooleanValue flag -> entries.startBooleanToggle(name, flag.getValue(holder))
                    .setSaveConsumer(value -> flag.setValue(holder, value)).build();
            case final ConfigElement.IntegerValue number -> entries.startIntField(name, number.getValue(holder))
                    .setSaveConsumer(value -> number.setValue(holder, number.clamp(value))).build();
            case final ConfigElement.DoubleValue number -> entries.startDoubleField(name, number.getValue(holder))
                    .setSaveConsumer(value -> number.setValue(holder, number.clamp(value))).build();
            case final ConfigElement.StringValue text -> entries.startStrField(name, text.getValue(holder))
                    .setSaveConsumer(value -> text.setValue(holder, value)).build();
            // Every constant of the enum is offered. Constants implementing ITranslatedEnum show
            // their translated name, and the rest show their constant name.
            case final ConfigElement.EnumValue choice -> entries.startSelector(name, (Enum<?>[]) choice.getEnumClass().getEnumConstants(), choice.getValue(holder))
                    .setNameProvider(value -> value instanceof final ITranslatedEnum translated ? Component.translatable(translated.translationKey()) : Component.literal(value.name()))
                    .setSaveConsumer(value -> choice.setValue(holder, value)).build();
            default -> throw new IllegalArgumentException("No row for " + path);
        };
    }

    private static ConfigPreset find(final List<ConfigPreset> presets, final String id) {
        return presets.stream().filter(preset -> preset.id().equals(id)).findFirst().orElseThrow();
    }

    /// The presets of every pack, merged, each checked against the configuration; problems are logged.
    private static List<ConfigPreset> presets(final Configuration config) {
        final var files = new ArrayList<List<ConfigPreset>>();
        // Each pack's file is parsed separately. A file that can't be opened or isn't valid JSON
        // is logged and skipped, and the other packs' presets still merge.
        for (final var resource : GameUtils.getResourceManager().getResourceStack(PRESETS))
            try (var reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                files.add(ConfigPreset.parse(JsonParser.parseReader(reader), problem -> Library.LOGGER.warn("Presets in %s: %s", resource.sourcePackId(), problem)));
            } catch (final IOException | JsonParseException e) {
                Library.LOGGER.error(e, "Unable to read the presets in %s", resource.sourcePackId());
            }
        // After merging, each preset is checked against the configuration; the path test accepts
        // every path. Problems are only logged, and the validated presets are returned as an
        // unmodifiable list.
        return ConfigPreset.merge(files).stream()
                .map(preset -> preset.validated(config, path -> true, problem -> Library.LOGGER.warn("Presets: %s", problem)))
                .toList();
    }
}
