package org.belnedex.dsurround.lib.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.lib.text.Localization;

/**
 * A named set of configuration values, applied to the live configuration as a
 * group. Values not named in a preset are left alone.
 */
public record ConfigPreset(
    String id,
    @Nullable String name,
    @Nullable String description,
    String group,
    boolean hidden,
    // Dots spell the path to a property.
    Map<String, JsonElement> values
) {
    public static final String FEATURES = "features";

    public ConfigPreset{
        // Copied so later changes to the caller's map are not seen, and into a LinkedHashMap so
        // apply sets values in the order given.
        values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public ConfigPreset(final String id, @Nullable final String name, @Nullable final String description, final boolean hidden, final Map<String, JsonElement> values) {
        this(id, name, description, FEATURES, hidden, values);
    }

    /**
     * The presets in one file. Every problem found is reported, and the good presets are still returned: one bad
     * preset does not take the others with it.
     */
    public static List<ConfigPreset> parse(@Nullable final JsonElement tree, final Consumer<String> problems) {
        // A missing tree yields no presets and reports nothing.
        if (tree == null)
            return List.of();
        if (!tree.isJsonArray()) {
            problems.accept("a presets file is an array of presets");
            return List.of();
        }

        final var results = new ArrayList<ConfigPreset>();
        for (final var element : tree.getAsJsonArray()) {
            if (!(element instanceof final JsonObject preset)) {
                problems.accept("a preset is an object, not " + element);
                continue;
            }

            final var id = string(preset, "id");
            // Letters and digits are judged by Character, so non-ASCII letters pass.
            if (id == null || id.isEmpty() || !id.chars().allMatch(ConfigPreset::isIdCharacter)) {
                problems.accept("a preset needs an id of letters, digits and _: " + preset);
                continue;
            }

            // A preset without a group goes into the features group.
            final var group = string(preset, "group");
            // A group that is not a JSON string counts as absent, while an explicit empty string
            // is refused.
            final var presetGroup = group == null ? FEATURES : group;
            if (presetGroup.isEmpty() || !presetGroup.chars().allMatch(ConfigPreset::isIdCharacter)) {
                problems.accept("preset '" + id + "' needs a group of letters, digits and _: " + group);
                continue;
            }
            // Only a JSON boolean true makes a preset hidden; the string "true" does not.
            final var hidden = preset.get("hidden") instanceof final JsonPrimitive flag && flag.isBoolean() && flag.getAsBoolean();
            final var values = new LinkedHashMap<String, JsonElement>();
            // A hidden preset may leave out its values, since merge only uses its id to remove a
            // preset.
            if (preset.get("values") instanceof final JsonObject body)
                for (final var entry : body.entrySet())
                    values.put(entry.getKey(), entry.getValue());
            else if (!hidden) {
                problems.accept("preset '" + id + "' needs an object of values");
                continue;
            }
            // A name or description that is not a JSON string becomes null.
            results.add(new ConfigPreset(id, string(preset, "name"), string(preset, "description"), presetGroup, hidden, values));
        }

        return results;
    }

    private static boolean isIdCharacter(final int c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    @Nullable
    private static String string(final JsonObject preset, final String name) {
        return preset.get(name) instanceof final JsonPrimitive value && value.isString() ? value.getAsString() : null;
    }

    /**
     * The presets the files add up to, taken in order: a hidden preset removes an earlier one with its id, any other
     * adds or replaces it.
     */
    public static List<ConfigPreset> merge(final List<List<ConfigPreset>> files) {
        // A replaced preset keeps the place of the first one with its id; one removed and added
        // again goes to the end.
        final var presets = new LinkedHashMap<String, ConfigPreset>();
        for (final var file : files)
            for (final var preset : file)
                if (preset.hidden())
                    presets.remove(preset.id());
                else
                    presets.put(preset.id(), preset);

        return List.copyOf(presets.values());
    }

    /**
     * A copy without the values that cannot be applied: a path that names no property, a value of the wrong type or
     * out of range, a property that needs a restart or one presets may not change. A path that names a property that
     * has moved is followed to its new place. Every dropped value is reported.
     *
     * @param allowed The paths a preset may change.
     */
    public ConfigPreset validated(final ConfigurationData config, final Predicate<String> allowed, final Consumer<String> problems) {
        final var specification = config.getSpecification();
        final var kept = new LinkedHashMap<String, JsonElement>();
        for (final var entry : this.values.entrySet()) {
            final var path = entry.getKey();

            // Moves are followed only when the path no longer resolves; a path that still names a
            // property is checked as written.
            if (ConfigPreset.resolve(specification, config, path) == null) {
                final var moves = MovedProperties.movesFrom(specification, path);
                if (!moves.isEmpty()) {
                    this.followMoves(config, allowed, problems, path, entry.getValue(), moves, kept);
                    // The old path itself is never kept once its moves are followed.
                    continue;
                }
            }

            final var problem = problem(config, allowed, path, entry.getValue());
            if (problem == null)
                kept.put(path, entry.getValue());
            else
                problems.accept("preset '" + this.id + "', " + path + ": " + problem);
        }

        return new ConfigPreset(this.id, this.name, this.description, this.group, this.hidden, kept);
    }

    /**
     * Carries a value at a moved path to the places it moved to, and reports what happened: the places it was kept
     * at, the reasons it was refused, or the places the value has no pairing for.
     */
    private void followMoves(final ConfigurationData config, final Predicate<String> allowed, final Consumer<String> problems, final String path, final JsonElement old, final List<MovedProperties.Move> moves,
            final Map<String, JsonElement> kept) {
        final var named = new ArrayList<String>();
        final var refusal = new ArrayList<String>();
        final var unpaired = new ArrayList<String>();

        for (final var move : moves) {
            // A value the preset already holds at the new place wins over the moved one.
            if (this.values.containsKey(move.path()) || kept.containsKey(move.path()))
                continue;
            // Null means the old value has no pairing for this place.
            final var paired = MovedProperties.convert(old, move.values());
            if (paired == null) {
                unpaired.add(move.path());
                continue;
            }

            // A pairing that is given values yields text that still has to be typed. A pairing that is only a path
            // keeps the value as it is.
            final var value = move.values().length > 0 ? typed(paired) : paired;
            final var problem = ConfigPreset.problem(config, allowed, move.path(), value);
            if (problem == null) {
                kept.put(move.path(), value);
                named.add(move.path());
            } else
                refusal.add(move.path() + ": " + problem);
        }

        final var prefix = "preset '" + this.id + "', " + path + ": ";
        // Only one kind of report is made: kept places first, then refusals, then missing
        // pairings. When every new place is already set, nothing is reported.
        if (!named.isEmpty())
            problems.accept(prefix + "has moved to " + String.join(" and ", named) + "; the preset should name the new place");
        else if (!refusal.isEmpty())
            refusal.forEach(problem -> problems.accept(prefix + "moved to " + problem));
        else if (!unpaired.isEmpty())
            problems.accept(prefix + "moved to " + String.join(" and ", unpaired) + ", which " + old + " has no value at");
    }

    /**
     * A paired value as its JSON type: text that reads as a boolean becomes a boolean, text that reads as a number
     * becomes a number, and anything else is kept as it is.
     */
    private static JsonElement typed(final JsonElement paired) {
        if (paired instanceof final JsonPrimitive primitive && primitive.isString()) {
            final var text = primitive.getAsString();
            // Only exact lowercase true and false become booleans; "True" fails as a number and
            // stays text. BigDecimal keeps the digits as written, so "1.50" becomes the number
            // 1.50.
            if (!text.equals("true") && !text.equals("false")) {
                try {
                    return new JsonPrimitive(new BigDecimal(text));
                }
                catch (final NumberFormatException e) {
                    // Not a number; the value is kept as it is
                }
            } else
                return new JsonPrimitive(Boolean.parseBoolean(text));
        }

        return paired;
    }

    /**
     * What keeps a value out of a preset, as words, or null if nothing does.
     *
     * @param allowed Whether the path is one a preset may change.
     */
    @Nullable
    private static String problem(final ConfigurationData config, final Predicate<String> allowed, final String path, final JsonElement written) {
        // Reasons are checked in this order, and only the first one found is reported.
        final var target = ConfigPreset.resolve(config.getSpecification(), config, path);
        if (target == null)
            return "no such property";
        final var value = convert(target.property(), written);
        if (value == null)
            return written + " isn't a value it can have";
        // A value is in range when clamping leaves it unchanged.
        if (!target.inRange(value))
            return written + " is outside its range";
        if (target.property().isClientRestartRequired() || target.property().isWorldRestartRequired())
            return "it needs a restart";
        if (!allowed.test(path))
            return "presets can't change it";

        return null;
    }

    /**
     * The distinct groups, in the order the presets name them.
     */
    public static List<String> groups(final Collection<ConfigPreset> presets) {
        // Each group keeps the place where it is first named.
        return presets.stream().map(ConfigPreset::group).distinct().toList();
    }

    /**
     * The language key of a group's title. Without a translation the group's own identifier is shown.
     */
    public static String groupLanguageKey(final ConfigurationData config, final String group) {
        return config.getTranslationRoot() + ".presets.group." + group;
    }

    public static String displayGroup(final ConfigurationData config, final String group) {
        return Localization.loadIfPresent(groupLanguageKey(config, group)).orElse(group);
    }

    /**
     * The language key of the preset's name; its description is under the same key with ".tooltip" added. A name or
     * description given in the presets file is used before either.
     */
    public String languageKey(final ConfigurationData config) {
        return config.getTranslationRoot() + ".preset." + this.id;
    }

    public String displayName(final ConfigurationData config) {
        // The file's name comes first, then the translation, then the id.
        return Optional.ofNullable(this.name).or(() -> Localization.loadIfPresent(languageKey(config)))
                .orElse(this.id);
    }

    public String displayDescription(final ConfigurationData config) {
        return Optional.ofNullable(this.description).or(() -> Localization.loadIfPresent(languageKey(config) + ".tooltip"))
                .orElse("");
    }

    /**
     * Sets every value the preset names, in the order the file names them, and returns the problems found.
     */
    public List<String> apply(final ConfigurationData config) {
        final var problems = new ArrayList<String>();
        // apply checks neither restarts nor the allowed paths; only validated does.
        for (final var entry : this.values.entrySet()) {
            final var path = entry.getKey();
            final var target = ConfigPreset.resolve(config.getSpecification(), config, path);
            if (target == null) {
                problems.add(path + ": no such property");
                continue;
            }

            final var value = convert(target.property(), entry.getValue());
            if (value == null) {
                problems.add(path + ": " + entry.getValue() + " isn't a value it can have");
                continue;
            }

            // A value outside the range is still set, clamped, and then reported.
            if (!target.set(value))
                problems.add(path + ": " + entry.getValue() + " is outside its range");
        }

        return problems;
    }

    /**
     * A preset with the configuration's current values at the paths this one names.
     */
    public ConfigPreset current(final ConfigurationData config) {
        final var values = new LinkedHashMap<String, JsonElement>();
        for (final var path : this.values.keySet()) {
            final var target = ConfigPreset.resolve(config.getSpecification(), config, path);
            // A path that no longer resolves is left out of the copy.
            if (target == null)
                continue;

            final var value = target.property().getValue(target.holder());
            values.put(path, switch (value) {
                case final Boolean flag -> new JsonPrimitive(flag);
                // A number keeps its own type, so an int value is written without a fraction.
                case final Number number -> new JsonPrimitive(number);
                case final Enum<?> enumeration -> new JsonPrimitive(enumeration.name());

                // Anything else is written as its text
                default -> new JsonPrimitive(value.toString());
            });
        }

        // The copy is never hidden, so merge would not treat it as a removal.
        return new ConfigPreset(this.id, this.name, this.description, this.group, false, values);
    }

    /**
     * One value the preset would change: the property, its group, its current value and the value it would get.
     *
     * @param group The group the property sits in, or null at the top level.
     */
    public record Change(@Nullable ConfigElement.PropertyGroup group, ConfigElement.PropertyValue<?> property, Object from, Object to) {
    }

    /**
     * The values the preset would change in the configuration, as they would be after clamping.
     */
    public List<Change> changes(final ConfigurationData config) {
        final var changes = new ArrayList<Change>();
        for (final var entry : this.values.entrySet()) {
            final var target = ConfigPreset.resolve(config.getSpecification(), config, entry.getKey());
            // Unresolved paths and values of the wrong type are skipped without a report.
            final var value = target == null ? null : convert(target.property(), entry.getValue());
            if (value == null)
                continue;

            @SuppressWarnings("unchecked")
            final var property = (ConfigElement.PropertyValue<Object>) target.property();
            final var from = property.getValue(target.holder());
            final var to = property.clamp(value);
            // A value that clamps to the current one is no change.
            if (!to.equals(from))
                changes.add(new Change(target.group(), property, from, to));
        }
        return changes;
    }

    /**
     * What a path names: the property, the group it sits in (null at the top level) and the instance holding its value.
     */
    record Target(@Nullable ConfigElement.PropertyGroup group, ConfigElement.PropertyValue<?> property, Object holder) {
        @SuppressWarnings("unchecked")
        boolean inRange(final Object value) {
            return ((ConfigElement.PropertyValue<Object>) this.property).clamp(value).equals(value);
        }

        /**
         * Sets the value clamped into its range, and tells whether it was accepted as given.
         */
        boolean set(final Object value) {
            @SuppressWarnings("unchecked")
            final var property = (ConfigElement.PropertyValue<Object>) this.property;
            final var clamped = property.clamp(value);
            property.setValue(this.holder, clamped);
            // A false result still leaves the clamped value set.
            return clamped.equals(value);
        }
    }

    /**
     * Finds the property a dotted path names, walking into groups and their instances.
     */
    @Nullable
    static Target resolve(final Collection<ConfigElement<?>> elements, final Object holder, final String path) {
        return resolve(null, elements, holder, path);
    }

    @Nullable
    private static Target resolve(@Nullable final ConfigElement.PropertyGroup parent, final Collection<ConfigElement<?>> elements, final Object holder, final String path) {
        // The path splits at its first dot: "a.b.c" looks for a field named a, then resolves "b.c"
        // inside it. The first element with that field name decides.
        final var dot = path.indexOf('.');
        final var name = dot < 0 ? path : path.substring(0, dot);
        for (final var element : elements)
            if (element.fieldName().equals(name)) {
                if (dot < 0)
                    return element instanceof final ConfigElement.PropertyValue<?> property ? new Target(parent, property, holder) : null;

                if (element instanceof final ConfigElement.PropertyGroup group)
                    return resolve(group, group.getChildren(), group.getInstance(holder), path.substring(dot + 1));

                // A property cannot hold further path parts.
                return null;
            }
        return null;
    }

    /**
     * A value as written in the file, as the type of the property: a boolean, a whole number within int range, a
     * number, a string or the name of one of the enum's constants. Anything else is null.
     */
    @Nullable
    static Object convert(final ConfigElement.PropertyValue<?> property, final JsonElement value) {
        if (!(value instanceof final JsonPrimitive primitive))
            return null;

        return switch (property) {
            case ConfigElement.BooleanValue booleanValue -> primitive.isBoolean() ? primitive.getAsBoolean() : null;
            case ConfigElement.IntegerValue integerValue -> {
                if (!primitive.isNumber())
                    yield null;

                // 3.0 gives 3, while 3.5 and 3000000000 give null.
                final var number = primitive.getAsDouble();
                yield number != Math.rint(number) || number < Integer.MIN_VALUE || number > Integer.MAX_VALUE ? null : (int) number;
            }

            // Any JSON number is taken, whole or not.
            case ConfigElement.DoubleValue doubleValue -> primitive.isNumber() ? primitive.getAsDouble() : null;
            case ConfigElement.StringValue stringValue -> primitive.isString() ? primitive.getAsString() : null;
            case ConfigElement.EnumValue enumValue -> {
                if (!primitive.isString())
                    yield null;
                // Constant names must match exactly, case included.
                for (final var constant : (Enum<?>[]) enumValue.getEnumClass().getEnumConstants())
                    if (constant.name().equals(primitive.getAsString()))
                        yield constant;

                yield null;
            }
            default -> null;
        };
    }
}
