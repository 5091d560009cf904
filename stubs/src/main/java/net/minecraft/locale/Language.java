// Stand-in for the game's Language: the en_us texts of every namespace, read from assets/<namespace>/lang/en_us.json.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public final class Language {

    /**
     * Starts empty, so every key comes back unchanged until load runs, unlike the game, which
     * loads the vanilla en_us texts as soon as the class loads.
     */
    private static Language instance = new Language(Map.of());

    private final Map<String, String> texts;

    private Language(final Map<String, String> texts) {
        this.texts = texts;
    }

    public static Language getInstance() {
        return instance;
    }

    /// Reads the texts of the given namespaces from the class path.
    public static void load(final Collection<String> namespaces) {
        final var texts = new HashMap<String, String>();
        final var loader = Language.class.getClassLoader();
        for (final var namespace : namespaces)
            try {
                final var files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements())
                    try (var reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(entry -> texts.put(entry.getKey(), entry.getValue().getAsString()));
                    }
            } catch (final IOException e) {
                throw new IllegalStateException("Unable to read the language files of " + namespace, e);
            }
        instance = new Language(texts);
    }

    public boolean has(final String key) {
        return this.texts.containsKey(key);
    }

    public String getOrDefault(final String key) {
        return this.texts.getOrDefault(key, key);
    }

    /// The text in display order; here left to right as written.
    public FormattedCharSequence getVisualOrder(final FormattedText text) {
        return () -> text;
    }
}
