/*
 * Builds the profile folder's path under the game folder and creates it before returning it.
 */
package org.belnedex.dsurround.lib.platform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import dev.architectury.platform.Platform;

import org.belnedex.dsurround.Constants;

/// The mod's folders in the game folder.
public final class MinecraftDirectories implements IMinecraftDirectories {

    @Override
    public Path getModProfileDirectory() {
        try {
            // createDirectories also creates missing parents and does not fail when the folder
            // already exists, so repeated calls succeed.
            return Files.createDirectories(Platform.getGameFolder().resolve(Constants.MOD_ID).resolve("profiles"));
        } catch (final IOException e) {
            // The interface method declares no checked exception.
            throw new UncheckedIOException(e);
        }
    }
}
