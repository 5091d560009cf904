package org.belnedex.dsurround.lib.platform;

import dev.architectury.platform.Platform;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Other mods this mod knows about and can detect.
 */
public enum KnownMod {
    PRESENCE_FOOTSTEPS(true, "presencefootsteps"),
    SOUND_PHYSICS_REMASTERED(true, "sound_physics_remastered"),
    SOUND_PHYSICS_PERFECTED(true, "sound_physics_perfected"),
    PARTICLE_RAIN(true, "particlerain"),
    SIMPLE_WEATHER(true, "simple_weather"),
    RAISE_SOUND_LIMIT_SIMPLIFIED(true, "rsls"),
    // Known under two ids, so both are checked.
    CLOTH_CONFIG(true, "cloth-config", "cloth_config"),
    YACL(true, "yet_another_config_lib_v3"),
    SINYTRA_CONNECTOR(true, "connectormod"),
    SERENE_SEASONS(true, "sereneseasons"),
    ECLIPTIC_SEASONS(true, "eclipticseasons"),
    QUILTED_LOADER(true, "quilt_loader"),
    MODMENU(false, "modmenu"),
    IRIS(true, "iris", "oculus"),
    LAMB_DYNAMIC_LIGHTS(true, "lambdynlights", "ryoamiclights"),
    DISTANT_HORIZONS(true, "distanthorizons"),
    ASYNC_PARTICLES(true, "asyncparticles"),
    PLASMO_VOICE(true, "plasmovoice");

    private final boolean showInDiagnostics;
    private final List<String> ids;

    /** Computed on first use; {@code null} until then. */
    private Optional<String> installedId;

    KnownMod(boolean showInDiagnostics, String... ids) {
        this.showInDiagnostics = showInDiagnostics;
        // List.of rejects null ids and cannot be modified, so ids() hands it out directly.
        this.ids = List.of(ids);
    }

    /** The ids this mod may be loaded under. */
    public List<String> ids() {
        return this.ids;
    }

    /** Whether diagnostics should list this mod. */
    public boolean showInDiagnostics() {
        return this.showInDiagnostics;
    }

    public boolean isInstalled() {
        return installedId().isPresent();
    }

    /** The first of {@link #ids()} that is loaded, or {@link Optional#empty} if none is. */
    public Optional<String> installedId() {
        var id = this.installedId;
        // Null only means the lookup has not run yet. An empty result is cached too, so the
        // platform is asked once.
        if (id == null)
            id = this.installedId = installedId(Platform::isModLoaded);
        return id;
    }

    /**
     * The first of {@link #ids()} that the given predicate accepts.
     */
    Optional<String> installedId(Predicate<String> isModLoaded) {
        // Declared order decides the result. For IRIS with both ids loaded, "iris" is reported.
        // Passing in the predicate lets the lookup run without the platform.
        return this.ids.stream().filter(isModLoaded).findFirst();
    }
}
