package org.belnedex.dsurround.lib.resources;

import java.io.IOException;
import java.io.InputStream;

/// Reads resource files out of mods.
public interface IModFiles {
    /**
     * Whether `path` is a file, not a folder, in one of the mod's roots.
     */
    boolean has(String modId, String path);

    /// Whether `path` is a directory in any of the mod's roots.
    boolean hasFolder(String modId, String path);

    /// Fails with `NoSuchFileException` when the file is absent.
    InputStream open(String modId, String path) throws IOException;
}
