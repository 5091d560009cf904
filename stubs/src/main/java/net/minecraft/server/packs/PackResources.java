// Stand-in for the game's PackResources: one pack's files, at its root and under assets/<namespace>/.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * Only a folder on disk, unlike the game's PackResources, an interface with several kinds of pack,
 * whose folder packs skip namespace folders with invalid names.
 */
public final class PackResources {

    private final PackLocationInfo location;
    private final Path root;

    /// A pack of the default source, titled by its id.
    public PackResources(final String id, final Path root) {
        this.location = new PackLocationInfo(id, Component.literal(id), PackSource.DEFAULT);
        this.root = root;
    }

    public PackLocationInfo location() {
        return this.location;
    }

    public @Nullable IoSupplier<InputStream> getRootResource(final String... path) {
        return open(this.root.resolve(String.join("/", path)));
    }

    public @Nullable IoSupplier<InputStream> getResource(final PackType type, final Identifier id) {
        return open(this.root.resolve(type == PackType.CLIENT_RESOURCES ? "assets" : "data").resolve(id.getNamespace()).resolve(id.getPath()));
    }

    public Set<String> getNamespaces(final PackType type) {
        final var namespaces = new TreeSet<String>();
        try (var folders = Files.list(this.root.resolve(type == PackType.CLIENT_RESOURCES ? "assets" : "data"))) {
            folders.filter(Files::isDirectory).forEach(folder -> namespaces.add(folder.getFileName().toString().replace("/", "")));
        } catch (final IOException e) {
            // A pack without that folder has no namespaces of that type.
        }
        return namespaces;
    }

    private static @Nullable IoSupplier<InputStream> open(final Path file) {
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }
}
