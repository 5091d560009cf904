// Stand-in for Architectury's Platform: what the loader knows of the game directory and the installed mods.
package dev.architectury.platform;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class Platform {

    private static final Map<String, Mod> MODS = new LinkedHashMap<>();
    private static Path gameFolder = Path.of(".");
    private static boolean development;

    private Platform() {
    }

    /// Called by the loader's stand-in as it starts: the game directory, whether this is a development run, the
    /// installed mods.
    public static void setUp(final Path gameDirectory, final boolean developmentRun, final Collection<Mod> mods) {
        gameFolder = gameDirectory;
        development = developmentRun;
        MODS.clear();
        mods.forEach(mod -> MODS.put(mod.getModId(), mod));
    }

    public static Path getGameFolder() {
        return gameFolder;
    }

    public static Path getConfigFolder() {
        return gameFolder.resolve("config");
    }

    public static boolean isDevelopmentEnvironment() {
        return development;
    }

    public static boolean isFabric() {
        return false;
    }

    public static boolean isNeoForge() {
        return true;
    }

    public static boolean isModLoaded(final String id) {
        return MODS.containsKey(id);
    }

    public static Optional<Mod> getOptionalMod(final String id) {
        return Optional.ofNullable(MODS.get(id));
    }

    public static Collection<Mod> getMods() {
        return MODS.values();
    }
}
