package org.belnedex.dsurround.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.util.ExtraCodecs;

import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.eventing.IReloadEvent;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.logging.ModLog;
import org.belnedex.dsurround.lib.resources.DiscoveredResource;
import org.belnedex.dsurround.lib.resources.ResourceUtilities;
import org.belnedex.dsurround.lib.scripting.ScriptDefinitions;
import org.belnedex.dsurround.runtime.IConditionEvaluator;

/**
 * Gathers every resource pack's {@code scripts.json}, arranges the constants, biome shortcuts and
 * condition macros they define, and hands the result to the biome library and the condition
 * evaluator.
 */
public final class ScriptDefinitionLoader {

    static final String FILE_NAME = "scripts.json";

    private final IConditionEvaluator conditions;
    private final IBiomeLibrary biomes;
    private final IModLog logger;

    public ScriptDefinitionLoader(final IConditionEvaluator conditions, final IBiomeLibrary biomes, final IModLog logger) {
        this.conditions = conditions;
        this.biomes = biomes;
        this.logger = ModLog.createChild(logger, "Scripts");
    }

    public void reload(final ResourceUtilities resourceUtilities, final IReloadEvent.Scope scope) {
        // A tags-only reload leaves the definitions alone.
        if (scope == IReloadEvent.Scope.TAGS)
            return;

        final var files = resourceUtilities.findModResources(ExtraCodecs.JSON, FILE_NAME);
        // Malformed entries are logged as warnings and replacements as info.
        final var definitions = load(files, this.logger::warn, this.logger::info);

        this.biomes.defineScripts(definitions, this.logger::warn);
        this.conditions.defineScripts(definitions, this.logger::warn);

        this.logger.info("%d script definitions loaded", definitions.definitions().size());
    }

    /**
     * Loads a set of {@code scripts.json} files into the definitions they name. The mod's own file
     * is taken first; a definition that a file from another source replaces is reported. Malformed
     * definitions are reported and left out.
     */
    public static ScriptDefinitions load(
            final Collection<DiscoveredResource<JsonElement>> files,
            final Consumer<String> problems,
            final Consumer<String> replaced) {

        // The mod's own file loads first, so other packs can override its definitions.
        final var ordered = new ArrayList<>(files);
        // The mod's namespace sorts as false, so it comes before the rest. List.sort is stable, so
        // other files keep their discovery order.
        ordered.sort(Comparator.comparing(file -> !file.namespace().equals("dsurround")));

        // Keyed by the lower-cased full name, so a later file's spelling sticks. A shortcut and a
        // condition macro sharing a name clash too.
        final var resolved = new LinkedHashMap<String, ScriptDefinitions.Definition>();

        for (final var file : ordered) {
            // A label such as "[dsurround] scripts.json". Replacements are reported only when this
            // label differs, so a clash within one file is silent, such as a biome shortcut and a
            // condition macro of the same name.
            final var source = "[" + file.namespace() + "] " + FILE_NAME;
            // A file that is not an object is reported and skipped as a whole.
            if (!(file.resourceContent() instanceof final JsonObject json)) {
                problems.accept(source + ": not an object of sections");
                continue;
            }

            for (final var entry : json.entrySet()) {
                // A leading underscore marks a section or entry as a comment.
                if (entry.getKey().startsWith("_"))
                    continue;

                final var section = switch (entry.getKey()) {
                    case "constants" -> ScriptDefinitions.Section.CONSTANT;
                    case "biome" -> ScriptDefinitions.Section.BIOME;
                    case "conditions" -> ScriptDefinitions.Section.CONDITIONS;
                    case null, default -> null;
                };
                if (section == null) {
                    problems.accept("%s: unknown section '%s' (constants, biome or conditions)".formatted(source, entry.getKey()));
                    continue;
                }
                if (!(entry.getValue() instanceof final JsonObject definitions)) {
                    problems.accept("%s: '%s' is not an object of names".formatted(source, entry.getKey()));
                    continue;
                }

                for (final var definitionEntry : definitions.entrySet()) {
                    final var name = definitionEntry.getKey();
                    // Underscore-prefixed names are skipped silently, before any name check.
                    if (name.startsWith("_"))
                        continue;
                    final var definition = definition(section, name, definitionEntry.getValue(), source, problems);
                    if (definition == null)
                        continue;

                    // A later definition replaces an earlier one; a replacement from another file is reported.
                    final var key = definition.name().toLowerCase(Locale.ROOT);
                    // The earlier entry is removed before the put because a LinkedHashMap put on
                    // an existing key keeps the old position. Removing first moves the replacement
                    // to the end, so the order follows the last definition. Keys are lower-cased,
                    // so "Wet" and "wet" collide.
                    final var earlier = resolved.remove(key);
                    if (earlier != null && !earlier.source().equals(source))
                        replaced.accept("%s from %s replaces the %s from %s".formatted(
                                definition.name(), source, earlier.section(), earlier.source()));
                    resolved.put(key, definition);
                }
            }
        }

        // Keys in resolved are unique regardless of case, so each entry keeps its own slot here,
        // under the spelling of the last definition.
        final var byName = new LinkedHashMap<String, ScriptDefinitions.Definition>();
        for (final var definition : resolved.values())
            byName.put(definition.name(), definition);
        return new ScriptDefinitions(byName);
    }

    /** One section's entry as a definition, or {@code null} when it is not one, after saying why. */
    private static ScriptDefinitions.Definition definition(
            final ScriptDefinitions.Section section,
            final String name,
            final JsonElement value, final String source, final Consumer<String> problems) {

        if (!ScriptDefinitions.isValidName(name)) {
            problems.accept("%s: '%s' can't be a name: a letter or underscore, then letters, digits and underscores (no 'def.')".formatted(source, name));
            return null;
        }
        // Definitions are stored and reported under the full name, not the raw key.
        final var fullName = ScriptDefinitions.fullName(name);

        if (section == ScriptDefinitions.Section.CONSTANT) {
            // A constant is a JSON boolean, number or string.
            var constant = switch (value) {
                case JsonPrimitive primitive when primitive.isBoolean() -> (Object) primitive.getAsBoolean();
                // Every number becomes a Double, so 3 and 3.0 give the same constant.
                case JsonPrimitive primitive when primitive.isNumber() -> primitive.getAsDouble();
                case JsonPrimitive primitive when primitive.isString() -> primitive.getAsString();
                case null, default -> null;
            };

            // Non-finite numbers are rejected.
            if (constant instanceof final Double number && !Double.isFinite(number))
                constant = null;
            if (constant != null)
                return new ScriptDefinitions.Definition(fullName, section, constant, source);

            problems.accept("%s: constant %s must be true or false, a number, or a string".formatted(source, fullName));
            return null;
        }

        // Biome and condition entries must be non-blank strings. The expression itself is not
        // parsed here.
        if (!(value instanceof final JsonPrimitive primitive) || !primitive.isString() || primitive.getAsString().isBlank()) {
            problems.accept("%s: %s must be an expression, in a string".formatted(source, fullName));
            return null;
        }
        return new ScriptDefinitions.Definition(fullName, section, primitive.getAsString(), source);
    }
}
