package org.belnedex.dsurround.lib.text;

import java.util.Optional;

import net.minecraft.locale.Language;

/// Texts of the game's current language.
public final class Localization {

    private Localization() {
    }

    /// The text of a language key, when the language has one.
    public static Optional<String> loadIfPresent(final String key) {
        final var language = Language.getInstance();
        return language.has(key) ? Optional.of(language.getOrDefault(key)) : Optional.empty();
    }
}
