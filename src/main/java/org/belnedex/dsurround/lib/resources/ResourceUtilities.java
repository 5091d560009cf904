/*
 * Walks every namespace the resource manager knows, and within each namespace the stack of packs
 * that hold the file. Each copy is parsed on its own into a codec value. Successes are collected
 * with their namespace. Each failure is logged with where it came from and then skipped, so one
 * broken pack does not stop the rest.
 */
package org.belnedex.dsurround.lib.resources;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.belnedex.dsurround.lib.Library;

/// Looks up the mod's data files in the client's resource packs.
public final class ResourceUtilities {

    private final ResourceManager resourceManager;

    public ResourceUtilities(final ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /// The file `assets/<namespace>/<file>` of every namespace and pack, bottom pack first, read as JSON through
    /// `codec`. A file that can't be read is logged and left out.
    public <T> Collection<DiscoveredResource<T>> findModResources(final Codec<T> codec, final String file) {
        final var found = new ArrayList<DiscoveredResource<T>>();
        for (final var namespace : this.resourceManager.getNamespaces())
            for (final var resource : this.resourceManager.getResourceStack(Identifier.fromNamespaceAndPath(namespace, file))) {
                // A label for the log lines in the form namespace:file in pack id.
                final var where = "%s:%s in %s".formatted(namespace, file, resource.sourcePackId());
                // try-with-resources closes the stream even when parsing throws.
                try (var reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                    // Broken JSON throws here, while JSON the codec rejects comes back as a failed
                    // result instead.
                    final var result = codec.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader));
                    // A failed result has no value, so the else branch logs its error message, or
                    // an empty one if it has none.
                    result.result().ifPresentOrElse(content -> found.add(new DiscoveredResource<>(namespace, content)),
                            () -> Library.LOGGER.warn("Unable to read %s: %s", where, result.errorMessage().orElse("")));
                } catch (final IOException | JsonParseException e) {
                    Library.LOGGER.warn("Unable to read %s: %s", where, e.getMessage());
                }
            }
        return found;
    }
}
