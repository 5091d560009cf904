package org.belnedex.dsurround.lib.resources;

import dev.architectury.platform.Mod;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/// The root directory of each of a mod's own files, directory or jar.
public final class ModRoots {

    /// Nothing closes a jar's filesystem, so each jar is opened once and its root kept.
    private static final Map<Path, Optional<Path>> JARS = new ConcurrentHashMap<>();

    private ModRoots() {
    }

    /// The roots of a mod's declared file paths. Paths that are neither a directory nor a
    /// jar that opens as a filesystem are skipped.
    public static List<Path> of(final Mod mod) {
        return of(mod.getFilePaths());
    }

    public static List<Path> of(final Collection<Path> declared) {
        final var roots = new ArrayList<Path>();
        for (final var path : declared) {
            // A path that exists as neither a directory nor a file is dropped. Roots keep the
            // declared order.
            if (Files.isDirectory(path)) {
                roots.add(path);
            } else if (Files.isRegularFile(path)) {
                // Failures are cached as well, so a jar that won't open isn't retried.
                JARS.computeIfAbsent(path, ModRoots::open).ifPresent(roots::add);
            }
        }
        return roots;
    }

    private static Optional<Path> open(final Path jar) {
        try {
            // Opens the jar as a zip filesystem; its "/" is the jar's top level.
            final var fileSystem = FileSystems.newFileSystem(jar);
            return Optional.of(fileSystem.getPath("/"));
        } catch (final IOException | RuntimeException ignore) {
            return Optional.empty();
        }
    }
}
