// Stand-in for the game's TagLoader: reads the tag files of the data packs and binds the tags to their registries.
package net.minecraft.tags;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class TagLoader {

    private TagLoader() {
    }

    /**
     * Reads the registry's tags from the roots and binds them to it, replacing those bound before.
     */
    public static <T> void loadAndBind(final List<Path> roots, final ResourceKey<? extends Registry<T>> registryKey, final Registry<T> registry) {
        registry.bindTags(load(roots, registryKey, registry));
    }

    /**
     * The tags in the files {@code data/<namespace>/tags/<registry>/<path>.json} under the roots (folders or jars), each
     * {@code {"values": [...]}}: a value's id, or {@code #} and a tag's id for every value of that tag. The values of
     * one tag in several roots add up. An id that names no value or tag is reported and left out.
     */
    public static <T> Map<TagKey<T>, Set<T>> load(final List<Path> roots, final ResourceKey<? extends Registry<T>> registryKey, final Registry<T> registry) {
        final String folder = "tags/" + registryKey.identifier().getPath();
        final Map<Identifier, List<String>> entries = new LinkedHashMap<>();
        try {
            for (final Path root : roots) {
                final Path data = (Files.isDirectory(root) ? root : FileSystems.newFileSystem(root).getPath("/")).resolve("data");
                if (!Files.isDirectory(data))
                    continue;
                try (var namespaces = Files.list(data)) {
                    for (final Path namespace : namespaces.toList())
                        read(namespace.getFileName().toString().replace("/", ""), namespace.resolve(folder), entries);
                }
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        final Map<Identifier, Set<T>> resolved = new HashMap<>();
        final Map<TagKey<T>, Set<T>> tags = new LinkedHashMap<>();
        for (final Identifier id : entries.keySet())
            tags.put(TagKey.create(registryKey, id), Set.copyOf(resolve(id, entries, registry, resolved)));
        return tags;
    }

    private static void read(final String namespace, final Path folder, final Map<Identifier, List<String>> entries) throws IOException {
        if (!Files.isDirectory(folder))
            return;
        try (var files = Files.walk(folder)) {
            for (final Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
                final String path = folder.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                final var values = entries.computeIfAbsent(Identifier.fromNamespaceAndPath(namespace, path.substring(0, path.length() - 5)), id -> new ArrayList<>());
                final var json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                json.getAsJsonArray("values").forEach(value -> values.add(value.getAsString()));
            }
        }
    }

    private static <T> Set<T> resolve(final Identifier id, final Map<Identifier, List<String>> entries, final Registry<T> registry, final Map<Identifier, Set<T>> resolved) {
        final var known = resolved.get(id);
        if (known != null)
            return known;
        final Set<T> values = new LinkedHashSet<>();
        // Put before it is filled: a tag that includes itself, directly or not, gets what is gathered so far.
        resolved.put(id, values);
        for (final String entry : entries.get(id)) {
            if (entry.startsWith("#")) {
                final var tag = Identifier.parse(entry.substring(1));
                if (entries.containsKey(tag))
                    values.addAll(resolve(tag, entries, registry, resolved));
                else
                    System.out.println("[host] Tag " + id + ": no tag " + tag);
            } else {
                final var value = registry.getValue(Identifier.parse(entry));
                if (value != null)
                    values.add(value);
                else
                    System.out.println("[host] Tag " + id + ": nothing registered as " + entry);
            }
        }
        return values;
    }
}
