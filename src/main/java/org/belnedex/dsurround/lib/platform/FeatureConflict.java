package org.belnedex.dsurround.lib.platform;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;

import org.belnedex.dsurround.lib.logging.IModLog;

/// A Dsurround feature that yields to an installed mod with the overlapping capability, so
/// the two don't compete.
public enum FeatureConflict {
    /**
     * Mods are tried in listed order; the first installed one is reported as the blocker.
     */
    ENHANCED_SOUNDS("Enhanced sound processing", KnownMod.SOUND_PHYSICS_REMASTERED, KnownMod.SOUND_PHYSICS_PERFECTED),
    PARTICLE_WEATHER("Particle rain, snow and dust storms", KnownMod.PARTICLE_RAIN, KnownMod.SIMPLE_WEATHER),
    RAIN_RIPPLES("Water ripples", KnownMod.PARTICLE_RAIN),
    OFF_THREAD_SOUND_DISCARD("Discarding sounds played off the client thread", KnownMod.RAISE_SOUND_LIMIT_SIMPLIFIED),
    FOOTSTEP_EFFECTS("Wet surface accents and brush step effect", KnownMod.PRESENCE_FOOTSTEPS),
    CLIENT_COMMANDS("Client commands", KnownMod.QUILTED_LOADER),
    BURNING_MOB_LIGHT("Light from burning mobs' flames", KnownMod.LAMB_DYNAMIC_LIGHTS),
    DYNAMIC_CLOUDS("Dynamic clouds", KnownMod.DISTANT_HORIZONS),
    GROUND_FOG("Ground fog", KnownMod.PARTICLE_RAIN),
    SOFT_PARTICLES("Soft edges of mist and flames", KnownMod.ASYNC_PARTICLES);

    private final String feature;
    private final List<KnownMod> mods;
    /**
     * Null means not yet looked up. Empty means no listed mod is installed. The answer is kept for
     * the rest of the run.
     */
    private Optional<KnownMod> blockingMod;

    FeatureConflict(final String feature, final KnownMod... mods) {
        this.feature = feature;
        this.mods = List.of(mods);
    }

    /// Display name of the feature that would back off.
    public String feature() {
        return this.feature;
    }

    /// Translation key for the conflict.
    public String translationKey() {
        // RAIN_RIPPLES gives "dsurround.conflict.rain_ripples". Locale.ROOT keeps the lowercasing
        // the same under any default locale.
        return "dsurround.conflict." + this.name().toLowerCase(Locale.ROOT);
    }

    /// Mods whose presence makes the feature back off.
    public List<KnownMod> mods() {
        return this.mods;
    }

    /// The installed conflicting mod, if any.
    public Optional<KnownMod> blockingMod() {
        var mod = this.blockingMod;
        if (mod == null) {
            this.blockingMod = mod = this.blockingMod(KnownMod::isInstalled);
        }
        return mod;
    }

    /// [#blockingMod] against an arbitrary install check.
    Optional<KnownMod> blockingMod(final Predicate<KnownMod> isInstalled) {
        return this.mods.stream()
                .filter(isInstalled)
                .findFirst();
    }

    /// Whether the feature has backed off for another mod.
    public boolean isBlocked() {
        return this.blockingMod().isPresent();
    }

    /// One diagnostics line when the feature has backed off, otherwise empty.
    public Optional<String> describe() {
        return this.blockingMod()
                .map(mod -> "%s: off (%s installed)".formatted(this.feature, mod.installedId().orElseThrow()));
    }

    /// Logs one line per feature that has backed off for another mod.
    public static void logBlocked(final IModLog logger) {
        for (final var conflict : values()) {
            // The line is passed as an argument, so a '%' in it isn't read as a format pattern.
            conflict.describe().ifPresent(line -> logger.info("%s", line));
        }
    }
}
