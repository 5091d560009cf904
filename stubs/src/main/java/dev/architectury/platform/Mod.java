// Stand-in for Architectury's Mod: one installed mod as the loader describes it.
package dev.architectury.platform;

import java.nio.file.Path;
import java.util.List;

/**
 * Here Mod is a final class that only holds the four values it is given, unlike Architectury,
 * where Mod is an interface the loader implements, with further accessors such as the description
 * and authors.
 */
public final class Mod {

    private final String modId;
    private final String version;
    private final String name;
    private final List<Path> filePaths;

    public Mod(final String modId, final String version, final String name, final List<Path> filePaths) {
        this.modId = modId;
        this.version = version;
        this.name = name;
        this.filePaths = filePaths;
    }

    public String getModId() {
        return this.modId;
    }

    public String getVersion() {
        return this.version;
    }

    public String getName() {
        return this.name;
    }

    public List<Path> getFilePaths() {
        return this.filePaths;
    }
}
