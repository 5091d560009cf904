package org.belnedex.dsurround.lib.resources;

import dev.architectury.platform.Mod;
import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.belnedex.dsurround.lib.Library;
import org.belnedex.dsurround.lib.di.ContainerManager;

/// Access to mods' files, and which mod carries a namespace's data files ([#ownerOf]).
public final class ModFiles {

    /**
     * The value is Optional so that "no owner" is cached too. A null result would not be stored.
     */
    private static final Map<String, Optional<String>> OWNERS = new ConcurrentHashMap<>();

    private ModFiles() {
    }

    /// Resolves mod files through each mod's declared file paths.
    public static IModFiles byPaths() {
        return new PathBased(id -> Platform.getOptionalMod(id)
                .map(ModRoots::of)
                .orElse(List.of()));
    }

    /// Which mod's files carry a namespace's world generation data, or empty when none does.
    /// The answer is cached per namespace.
    public static Optional<String> ownerOf(final String namespace) {
        // The lookup and its log line run once per namespace. findOwner must not look up OWNERS
        // itself.
        return OWNERS.computeIfAbsent(namespace, ModFiles::findOwner);
    }

    private static Optional<String> findOwner(final String namespace) {
        // The namespace "minecraft" gives "data/minecraft".
        final var data = "data/" + namespace;
        var files = ContainerManager.resolve(IModFiles.class);
        // The mod whose id matches the namespace is checked first, then every mod's files.
        var owner = Platform.getOptionalMod(namespace)
                .map(Mod::getModId)
                .filter(id -> files.hasFolder(id, data))
                .or(() -> Platform.getMods().stream()
                        .map(Mod::getModId)
                        .filter(id -> files.hasFolder(id, data))
                        .findFirst());
        // A namespace no mod carries falls through to here after every mod has been scanned.
        if (owner.isEmpty()) {
            Library.LOGGER.info("No world generation files for %s in any mod: its biomes' traits aren't read from their definitions", namespace);
        } else {
            Library.LOGGER.info("World generation files for %s are read from %s", namespace, owner.get());
        }
        return owner;
    }

    /// Resolves paths against the roots `rootsOf` gives for a mod id.
    public static final class PathBased implements IModFiles {

        private final Function<String, List<Path>> rootsOf;

        public PathBased(final Function<String, List<Path>> rootsOf) {
            this.rootsOf = rootsOf;
        }

        @Override
        public boolean has(final String modId, final String path) {
            return this.find(modId, path).isPresent();
        }

        @Override
        public boolean hasFolder(final String modId, final String folder) {
            // A mod with no roots, or an unknown id, has no folders.
            return this.rootsOf.apply(modId).stream()
                .anyMatch(root -> Files.isDirectory(resolve(root, folder)));
        }

        @Override
        public InputStream open(final String modId, final String path) throws IOException {
            final var file = this.find(modId, path);
            if (file.isEmpty()) {
                // The message names both parts, as in "dsurround:data/x.json".
                throw new NoSuchFileException(modId + ":" + path);
            }
            return Files.newInputStream(file.get());
        }

        private Optional<Path> find(final String modId, final String path) {
            // Roots are tried in declared order; when several hold the file, the first one wins.
            return this.rootsOf.apply(modId).stream()
                .map(root -> resolve(root, path))
                .filter(Files::isRegularFile)
                .findFirst();
        }

        /// Paths are named with `/`; the root's filesystem may want its own separator.
        private static Path resolve(final Path root, final String path) {
            // Inside a jar the separator is already "/". On Windows "data/ns" becomes "data\ns".
            return root.resolve(path.replace("/", root.getFileSystem().getSeparator()));
        }
    }
}
