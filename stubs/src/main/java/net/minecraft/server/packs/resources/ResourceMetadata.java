// Stand-in for the game's ResourceMetadata: the JSON of a resource's ".mcmeta" file, read by section.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import com.google.gson.JsonObject;

import net.minecraft.server.packs.metadata.MetadataSectionType;

public final class ResourceMetadata {
    public static final ResourceMetadata EMPTY = new ResourceMetadata(new JsonObject());

    private final JsonObject json;

    public ResourceMetadata(final JsonObject json) {
        this.json = json;
    }

    public <T> Optional<T> getSection(final MetadataSectionType<T> type) {
        return this.json.has(type.name()) ? Optional.of(type.reader().apply(this.json.getAsJsonObject(type.name()))) : Optional.empty();
    }
}
