// Stand-in for the game's Identifier: a namespaced id "namespace:path", checked and compared as the game does.
package net.minecraft.resources;

import java.util.function.UnaryOperator;

import org.jetbrains.annotations.Nullable;

public final class Identifier implements Comparable<Identifier> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private Identifier(final String namespace, final String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(final String namespace, final String path) {
        final var id = tryBuild(namespace, path);
        if (id == null)
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        return id;
    }

    public static Identifier withDefaultNamespace(final String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    public static Identifier parse(final String text) {
        final int colon = text.indexOf(':');
        return colon < 0 ? withDefaultNamespace(text)
                : fromNamespaceAndPath(colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon), text.substring(colon + 1));
    }

    public static @Nullable Identifier tryParse(final String text) {
        try {
            return parse(text);
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }

    public static @Nullable Identifier tryBuild(final String namespace, final String path) {
        return valid(namespace, false) && valid(path, true) ? new Identifier(namespace, path) : null;
    }

    private static boolean valid(final String text, final boolean slash) {
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || slash && c == '/'))
                return false;
        }
        // Empty text is rejected here, unlike the game's Identifier, which accepts an empty
        // namespace or path.
        return !text.isEmpty();
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getPath() {
        return this.path;
    }

    public Identifier withPath(final String path) {
        return fromNamespaceAndPath(this.namespace, path);
    }

    public Identifier withPath(final UnaryOperator<String> path) {
        return withPath(path.apply(this.path));
    }

    public Identifier withPrefix(final String prefix) {
        return withPath(prefix + this.path);
    }

    public Identifier withSuffix(final String suffix) {
        return withPath(this.path + suffix);
    }

    public String toLanguageKey(final String type) {
        return type + "." + this.namespace + "." + this.path.replace('/', '.');
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Identifier other && this.namespace.equals(other.namespace) && this.path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * this.namespace.hashCode() + this.path.hashCode();
    }

    @Override
    public int compareTo(final Identifier o) {
        final int c = this.path.compareTo(o.path);
        return c != 0 ? c : this.namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
