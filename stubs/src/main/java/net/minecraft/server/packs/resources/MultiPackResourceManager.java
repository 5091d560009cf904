// Stand-in for the game's MultiPackResourceManager: resource packs that are folders or jars, each holding assets/<namespace>/….
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

/**
 * Has no pack filters, unlike the game's manager, where a pack's filter section can hide files of
 * the packs below it.
 */
public final class MultiPackResourceManager implements ResourceManager {

    private final Map<String, Path> packs;

    /// The packs by id, bottom pack first; each path is the folder holding `assets`.
    public MultiPackResourceManager(final Map<String, Path> packs) {
        this.packs = packs;
    }

    @Override
    public Set<String> getNamespaces() {
        final var namespaces = new TreeSet<String>();
        for (final var root : this.packs.values())
            try (var folders = Files.list(root.resolve("assets"))) {
                folders.filter(Files::isDirectory).forEach(folder -> namespaces.add(folder.getFileName().toString().replace("/", "")));
            } catch (final IOException e) {
                // A pack without assets adds no namespace.
            }
        return namespaces;
    }

    @Override
    public List<Resource> getResourceStack(final Identifier id) {
        final var found = new ArrayList<Resource>();
        this.packs.forEach((packId, root) -> {
            final var file = root.resolve("assets").resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file))
                found.add(new Resource(packId, () -> Files.newInputStream(file), () -> {
                    final var meta = file.resolveSibling(file.getFileName() + ".mcmeta");
                    return Files.isRegularFile(meta) ? Files.newInputStream(meta) : null;
                }));
        });
        return found;
    }

    @Override
    public Stream<PackResources> listPacks() {
        // New instances on each call, unlike the game, which returns the packs it holds.
        return this.packs.entrySet().stream().map(pack -> new PackResources(pack.getKey(), pack.getValue()));
    }
}
