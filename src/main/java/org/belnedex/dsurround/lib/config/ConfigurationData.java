package org.belnedex.dsurround.lib.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.belnedex.dsurround.lib.Library;

/// Base of a config object kept as a JSON file in the game's config folder. Its public fields (and
/// the fields of its option groups) are the options; Gson reads and writes them.
public abstract class ConfigurationData {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /// Transient, so neither name is written to the file.
    private final transient String translationRoot;
    private final transient String fileName;
    private transient List<ConfigElement<?>> specification;

    protected ConfigurationData(final String translationRoot, final String fileName) {
        this.translationRoot = translationRoot;
        this.fileName = fileName;
    }

    /// The prefix of the language keys of this config's options.
    public String getTranslationRoot() {
        return this.translationRoot;
    }

    /// Reads the config of the given type from its file. Keys missing from the file keep their
    /// defaults and unknown keys are ignored, values that can't be read take their defaults and numbers
    /// outside their range are clamped; the file is then written back so it holds every current option. A missing file gives the defaults. A file that can't be parsed gives the
    /// defaults too, and is left as it is.
    public static <T extends ConfigurationData> T getConfig(final Class<T> type) {
        final T defaults;
        try {
            defaults = type.getDeclaredConstructor().newInstance();
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create " + type.getName(), e);
        }

        final Path path = defaults.path();
        if (!Files.exists(path)) {
            Library.LOGGER.info("No configuration at %s: the defaults are written there", path);
            defaults.save();
            return defaults;
        }

        final T read;
        try (final Reader reader = Files.newBufferedReader(path)) {
            final var tree = JsonParser.parseReader(reader);
            // Values kept under the old paths of moved options are carried over first.
            if (tree instanceof final JsonObject root)
                MovedProperties.apply(root, defaults.getSpecification(), (oldPath, newPath) -> Library.LOGGER.info("Configuration %s moved to %s", oldPath, newPath));
            read = GSON.fromJson(tree, type);
        } catch (final IOException | JsonParseException e) {
            Library.LOGGER.error(e, "Unable to read configuration %s, using the defaults", path);
            return defaults;
        }

        Library.LOGGER.info("Configuration read from %s", path);
        // An empty file reads as null.
        final T config = read != null ? read : defaults;
        settle(defaults.getSpecification(), config, defaults, "");
        config.save();
        return config;
    }

    /// Gives each option whose value couldn't be read (an enum name the option doesn't know reads as null) its
    /// default, and brings each number into its range; a log line names each.
    @SuppressWarnings("unchecked")
    private static void settle(final Collection<ConfigElement<?>> elements, final Object holder, final Object defaults, final String path) {
        for (final var element : elements) {
            final var name = path + element.fieldName();
            if (element instanceof final ConfigElement.PropertyGroup group) {
                settle(group.getChildren(), group.getInstance(holder), group.getInstance(defaults), name + ".");
                continue;
            }
            final var property = (ConfigElement.PropertyValue<Object>) element;
            final var value = property.getValue(holder);
            final var fallback = property.getValue(defaults);
            if (value == null) {
                property.setValue(holder, fallback);
                Library.LOGGER.warn("Configuration %s couldn't be read, its default %s is used", name, fallback);
            } else if (!new ConfigPreset.Target(null, property, holder).set(value))
                Library.LOGGER.warn("Configuration %s = %s is outside its range, %s is used", name, value, property.getValue(holder));
        }
    }

    /// The options and option groups of this config, read from its public fields: booleans, ints, doubles,
    /// strings and enums are options, any other field is a group whose fields are read the same way.
    public Collection<ConfigElement<?>> getSpecification() {
        if (this.specification == null)
            this.specification = specification(this.getClass());
        return this.specification;
    }

    private static List<ConfigElement<?>> specification(final Class<?> type) {
        final var elements = new ArrayList<ConfigElement<?>>();
        for (final Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()))
                continue;
            final var kind = field.getType();
            if (kind == boolean.class || kind == Boolean.class)
                elements.add(new ConfigElement.BooleanValue(field));
            else if (kind == int.class || kind == Integer.class)
                elements.add(new ConfigElement.IntegerValue(field));
            else if (kind == double.class || kind == Double.class)
                elements.add(new ConfigElement.DoubleValue(field));
            else if (kind == String.class)
                elements.add(new ConfigElement.StringValue(field));
            else if (kind.isEnum())
                elements.add(new ConfigElement.EnumValue(field));
            else
                elements.add(new ConfigElement.PropertyGroup(field, specification(kind)));
        }
        return elements;
    }

    /// Writes the config to its file, pretty printed, creating the folder if needed.
    public void save() {
        final Path path = this.path();
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(this));
        } catch (final IOException e) {
            Library.LOGGER.error(e, "Unable to save configuration %s", path);
        }
    }

    /// Package-private rather than private, so it can be called on a `T extends ConfigurationData`.
    Path path() {
        return Platform.getConfigFolder().resolve(this.fileName);
    }
}
