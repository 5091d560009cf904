package org.belnedex.dsurround.profiling;

import dev.architectury.platform.Mod;
import dev.architectury.platform.Platform;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/**
 * One installed mod, by ID and version.
 *
 * <p>
 * Every field is free text from the loader, so each is cut to a bounded length
 * and stripped of characters a path is made of.</p>
 *
 * @param id      the mod ID
 * @param version what it calls itself
 */
record ProfileMod(String id, String version) {

    /** The longest a cleaned field may be. */
    static final int MAX_LENGTH = 64;

    /**
     * The merge function keeps the first version when two mods share an ID; without it toMap
     * throws on the duplicate.
     */
    static List<ProfileMod> capture() {
        return of(Platform.getMods().stream().collect(Collectors.toMap(Mod::getModId, Mod::getVersion, (a, b) -> a)));
    }

    /**
     * The mods as pairs, sorted so two captures of the same set read the same.
     *
     * @param mods the mods by ID
     * @return them as entries, cleaned
     */
    static List<ProfileMod> of(final Map<String, String> mods) {
        // Sorted by the cleaned ID, so two raw IDs that clean to the same text both stay and sit
        // next to each other.
        return mods.entrySet().stream()
                .map(e -> new ProfileMod(clean(e.getKey()), clean(e.getValue())))
                .sorted(Comparator.comparing(ProfileMod::id))
                .toList();
    }

    /**
     * The value cut to {@link #MAX_LENGTH} with path characters and anything
     * outside printable ASCII replaced.
     *
     * @param value the raw field
     * @return it, cut and scrubbed, never null; {@code "?"} for a null or blank value
     */
    static String clean(@Nullable final String value) {
        // Blank covers whitespace-only values, so "   " also gives "?".
        if (value == null || value.isBlank())
            return "?";
        final var cleaned = new StringBuilder(Math.min(value.length(), MAX_LENGTH));
        // Stops once 64 characters are kept; a 100-character version keeps its first 64.
        for (int i = 0; i < value.length() && cleaned.length() < MAX_LENGTH; i++) {
            final char c = value.charAt(i);
            // Path separators, colons and anything outside printable ASCII become '?'.
            cleaned.append(c >= ' ' && c < 0x7F && c != '/' && c != '\\' && c != ':' ? c : '?');
        }
        // Only spaces can be stripped here, since every other whitespace character has already
        // become '?'. Stripping comes after the cut, so the result can be shorter than MAX_LENGTH.
        return cleaned.toString().strip();
    }
}
