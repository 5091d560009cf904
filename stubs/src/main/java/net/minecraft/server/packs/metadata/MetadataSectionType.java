// Stand-in for the game's MetadataSectionType: a named section of a resource's metadata and how it is read from JSON.
package net.minecraft.server.packs.metadata;

import java.util.function.Function;

import com.google.gson.JsonObject;

public record MetadataSectionType<T>(String name, Function<JsonObject, T> reader) {
}
