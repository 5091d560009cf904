package org.belnedex.dsurround.profiling;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.lib.platform.FeatureConflict;
import org.belnedex.dsurround.lib.platform.KnownMod;
import org.belnedex.dsurround.mixinutils.OptionalHook;

/**
 * One thing that was switched on or off as the profile was recorded: an optional hook, a feature
 * that may stand aside for another mod, or a setting.
 *
 * @param kind  {@code hook}, {@code conflict} or {@code setting}
 * @param name  what it is
 * @param state how it stood: a hook's status, the mod a feature stood aside for, a setting's value
 * @param usual whether that is how it usually stands: a hook not missing, a feature not standing
 *              aside, a setting at its default
 */
record ProfileFeature(String kind, String name, String state, boolean usual) {

    private static final Gson GSON = new Gson();

    /** Every hook, every conflict and every setting, in that order. */
    static List<ProfileFeature> capture(final Configuration config) {
        final var features = new ArrayList<ProfileFeature>();
        for (final var hook : OptionalHook.values())
            features.add(new ProfileFeature("hook", hook.name().toLowerCase(Locale.ROOT), hook.status().name().toLowerCase(Locale.ROOT),
                    hook.status() != OptionalHook.Status.MISSING));
        for (final var conflict : FeatureConflict.values())
            features.add(new ProfileFeature("conflict", conflict.feature(),
                    conflict.blockingMod().flatMap(KnownMod::installedId).orElse("none"), !conflict.isBlocked()));
        final var defaults = settings(new Configuration());
        settings(config).forEach((name, value) ->
                features.add(new ProfileFeature("setting", name, value, value.equals(defaults.get(name)))));
        return features;
    }

    /** The options by their path, for example {@code weatherOptions.precipitation.gpuDrops}, to their value. */
    private static Map<String, String> settings(final Configuration config) {
        final var settings = new LinkedHashMap<String, String>();
        flatten("", GSON.toJsonTree(config), settings);
        return settings;
    }

    private static void flatten(final String path, final JsonElement element, final Map<String, String> settings) {
        if (element.isJsonObject())
            element.getAsJsonObject().entrySet().forEach(entry ->
                    flatten(path.isEmpty() ? entry.getKey() : path + "." + entry.getKey(), entry.getValue(), settings));
        else
            settings.put(path, element.isJsonPrimitive() ? element.getAsString() : element.toString());
    }
}
