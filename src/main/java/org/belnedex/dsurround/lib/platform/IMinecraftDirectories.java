package org.belnedex.dsurround.lib.platform;

import java.nio.file.Path;

/// The folders of the game the mod writes to.
public interface IMinecraftDirectories {

    /// The folder profile recordings are written to; it exists once asked for.
    Path getModProfileDirectory();
}
