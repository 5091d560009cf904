package org.belnedex.dsurround.lib.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.Nullable;

/**
 * Applies {@link MovedFrom} to a saved config's JSON: copies values found at
 * old paths onto the current paths of the properties that moved.
 */
final class MovedProperties {
    private MovedProperties() {
    }

    /**
     * Copies the schema's moved properties in {@code root} from their old
     * paths to their current ones. Paths are dot-separated property paths
     * relative to the schema root.
     *
     * @param onMoved {@code (oldPath, newPath)} for each value that was carried
     *                over, for logging
     * @return the number of values carried over
     */
    static int apply(JsonObject root, Collection<ConfigElement<?>> specification, BiConsumer<String, String> onMoved) {
        return apply(root, specification, "", onMoved);
    }

    private static int apply(JsonObject root, Collection<ConfigElement<?>> elements, String prefix,
            BiConsumer<String, String> onMoved) {
        int carried = 0;
        for (var element : elements) {
            var path = prefix + element.fieldName();
            var moved = element.getAnnotation(MovedFrom.class);

            // A value moves only when the annotation says it replaces, or when the current path
            // has no value. A JSON null at the current path counts as no value.
            if (moved.isPresent() && (moved.get().replaces() || get(root, path) == null)) {
                // Old paths are tried in the order they are declared.
                for (var oldPath : moved.get().value()) {
                    var value = get(root, oldPath);
                    if (value != null) {
                        var converted = convert(value, moved.get().values());
                        if (converted != null) {
                            set(root, path, converted);
                            onMoved.accept(oldPath, path);
                            carried++;
                        }
                        // The first old path present wins, even when its value
                        // cannot be converted.
                        break;
                    }
                }
            }

            // Groups are walked with their own path as the prefix.
            if (element instanceof ConfigElement.PropertyGroup group)
                carried += apply(root, group.getChildren(), path + ".", onMoved);
        }
        return carried;
    }

    /**
     * A current path that an old path moved to.
     *
     * @param values {@code old=new} value pairs, or none where the value
     *               carries over unchanged
     */
    record Move(String path, String[] values) {
    }

    /**
     * The moved properties whose old path is {@code oldPath}.
     *
     * <p>For moved groups, {@code oldPath} is also matched as a prefix, so
     * the settings inside a moved group are found too.
     */
    static List<Move> movesFrom(Collection<ConfigElement<?>> specification, String oldPath) {
        var moves = new ArrayList<Move>();
        movesFrom(specification, "", oldPath, moves);
        return moves;
    }

    private static void movesFrom(Collection<ConfigElement<?>> elements, String prefix, String oldPath,
            List<Move> moves) {
        for (var element : elements) {
            var path = prefix + element.fieldName();
            var moved = element.getAnnotation(MovedFrom.class);

            if (moved.isPresent()) {
                for (var old : moved.get().value()) {
                    // An exact match keeps the annotation's value pairs.
                    if (old.equals(oldPath)) {
                        moves.add(new Move(path, moved.get().values()));
                    } else if (element instanceof ConfigElement.PropertyGroup && oldPath.startsWith(old + ".")) {
                        // Example: a group moved from "a" to "b.c" maps "a.x.y" to "b.c.x.y". The
                        // group's value pairs do not apply to its children, so none are passed.
                        moves.add(new Move(path + oldPath.substring(old.length()), new String[0]));
                    }
                }
            }

            // The walk goes on after a match, so children with their own MovedFrom are also
            // reported.
            if (element instanceof ConfigElement.PropertyGroup group)
                movesFrom(group.getChildren(), path + ".", oldPath, moves);
        }
    }

    /**
     * Maps an old value onto its current one using {@code old=new} pairs, or
     * copies it unchanged when there are no pairs.
     *
     * @return the converted value, or {@code null} for a non-primitive value or
     *         an old value that none of the pairs match
     */
    @Nullable
    static JsonElement convert(JsonElement old, String[] values) {
        if (values.length == 0)
            return old.deepCopy();

        if (!old.isJsonPrimitive())
            return null;

        // Numbers and booleans are compared in their string form, such as "true" or "5".
        var written = old.getAsString();
        for (var pair : values) {
            var separator = pair.indexOf('=');
            // A pair is split at its first '='. Pairs with no '=' or an empty old side never
            // match. For example, "low=quiet" turns "low" into the string "quiet".
            if (separator > 0 && pair.substring(0, separator).equals(written))
                return new JsonPrimitive(pair.substring(separator + 1));
        }

        return null;
    }

    /**
     * Walks a dot-separated path through nested objects.
     *
     * @return the element, or {@code null} if any step is missing or passes
     *         through a non-object or a JSON {@code null}
     */
    @Nullable
    static JsonElement get(JsonObject root, String path) {
        JsonElement current = root;
        for (var part : path.split("\\.")) {
            if (!(current instanceof JsonObject object))
                return null;
            current = object.get(part);
            if (current == null || current.isJsonNull())
                return null;
        }
        return current;
    }

    /**
     * Sets a dot-separated path in nested objects, creating intermediate
     * objects as needed.
     *
     * <p>If a non-object is in the way, it is left alone and nothing is set.
     */
    static void set(JsonObject root, String path, JsonElement value) {
        var parts = path.split("\\.");
        var current = root;
        for (var i = 0; i < parts.length - 1; i++) {
            var child = current.get(parts[i]);
            // A JSON null on the way is replaced with a new object.
            if (child == null || child.isJsonNull()) {
                var object = new JsonObject();
                current.add(parts[i], object);
                current = object;
            } else if (child instanceof JsonObject object) {
                current = object;
            } else {
                return;
            }
        }
        // This replaces any value already at the last step.
        current.add(parts[parts.length - 1], value);
    }
}
