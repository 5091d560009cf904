// Stand-in for NeoForge's ModList: the loaded mods' files by mod id.
package net.neoforged.fml;

import java.util.Map;

import net.neoforged.neoforgespi.locating.IModFileInfo;

public final class ModList {

    private static ModList instance = new ModList(Map.of());

    private final Map<String, IModFileInfo> files;

    private ModList(final Map<String, IModFileInfo> files) {
        this.files = files;
    }

    public static ModList get() {
        return instance;
    }

    /// Called by the loader's stand-in once it has found the mods.
    public static void setUp(final Map<String, IModFileInfo> files) {
        instance = new ModList(Map.copyOf(files));
    }

    public IModFileInfo getModFileById(final String modId) {
        return this.files.get(modId);
    }
}
