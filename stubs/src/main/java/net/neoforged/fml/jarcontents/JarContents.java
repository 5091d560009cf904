// Stand-in for NeoForge's JarContents: the files of one mod, in a folder or a jar.
package net.neoforged.fml.jarcontents;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

public final class JarContents {

    private final Path root;

    private JarContents(final Path root) {
        this.root = root;
    }

    /// The contents of a folder, or of a jar opened as a file system.
    public static JarContents ofPath(final Path path) throws IOException {
        return new JarContents(Files.isDirectory(path) ? path : FileSystems.newFileSystem(path).getPath("/"));
    }

    public boolean containsFile(final String path) {
        return Files.isRegularFile(this.root.resolve(path));
    }

    public InputStream openFile(final String path) throws IOException {
        final var file = this.root.resolve(path);
        if (!Files.isRegularFile(file))
            throw new NoSuchFileException(path);
        return Files.newInputStream(file);
    }

    /// Calls `visitor` for every file below `folder`, with its path relative to the root.
    public void visitContent(final String folder, final ContentVisitor visitor) {
        final var start = this.root.resolve(folder);
        if (!Files.isDirectory(start))
            return;
        try (var files = Files.walk(start)) {
            files.filter(Files::isRegularFile).forEach(file -> visitor.visit(this.root.relativize(file).toString(), () -> Files.newInputStream(file)));
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public interface ContentVisitor {
        void visit(String relativePath, Resource resource);
    }

    public interface Resource {
        InputStream open() throws IOException;
    }
}
