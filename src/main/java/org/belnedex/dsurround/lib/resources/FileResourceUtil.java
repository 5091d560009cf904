package org.belnedex.dsurround.lib.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/// Reads the mod's own files.
public final class FileResourceUtil {

    private FileResourceUtil() {
    }

    /// The text of a file in the mod's jar, when it is there.
    public static Optional<String> readResourceFromJar(final String path) {
        try (var in = FileResourceUtil.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? Optional.empty() : Optional.of(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
