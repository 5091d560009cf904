package org.belnedex.neoforge;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.NoSuchFileException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.ModList;
import net.neoforged.fml.jarcontents.JarContents;

import org.belnedex.dsurround.lib.resources.IModFiles;

/**
 * {@link IModFiles} over NeoForge's mod list. The mod id maps to a
 * {@link JarContents}; folder checks are cached per mod id and folder.
 */
final class NeoForgeModFiles implements IModFiles {

    /** Folder -> has content, keyed by {@code modId|folder}. */
    private final Map<String, Boolean> folders = new ConcurrentHashMap<>();

    @Override
    public boolean has(final String modId, final String path) {
        return contents(modId)
                .map(c -> c.containsFile(path))
                .orElse(false);
    }

    @Override
    public boolean hasFolder(final String modId, final String folder) {
        // Results are cached, including false, so a folder is looked up once per mod id and
        // folder. The "|" separator keeps the mod id and folder apart in the key.
        return this.folders.computeIfAbsent(modId + "|" + folder,
                key -> contents(modId)
                        .map(c -> anyIn(c, folder))
                        .orElse(false));
    }

    @Override
    public InputStream open(final String modId, final String path) throws IOException {
        final var contents = contents(modId);
        if (contents.isEmpty()) {
            // A missing mod is reported the same way as a missing file.
            throw new NoSuchFileException(modId + ":" + path);
        }
        return contents.get().openFile(path);
    }

    private static Optional<JarContents> contents(final String modId) {
        final var file = ModList.get().getModFileById(modId);
        // A mod that is not loaded yields no contents rather than null.
        return file == null ? Optional.empty() : Optional.of(file.getFile().getContents());
    }

    /** Breaks out of the visit as soon as one entry is found. */
    private static boolean anyIn(final JarContents contents, final String folder) {
        try {
            // The visitor is called only for an entry, so reaching the return false means the
            // folder had none.
            contents.visitContent(folder, (path, resource) -> {
                throw Found.INSTANCE;
            });
        } catch (final Found found) {
            return true;
        }
        return false;
    }

    private static final class Found extends RuntimeException {
        static final Found INSTANCE = new Found();

        private Found() {
            // Without a stack trace or suppression, the single shared instance costs nothing to
            // throw.
            super(null, null, false, false);
        }
    }
}
