// Stand-in for the game's VillagerMetadataSection: the "villager" section of a villager texture's metadata, saying how
// much of the head its hat covers.
package net.minecraft.client.resources.metadata.animation;

import java.util.Locale;

import com.google.gson.JsonObject;

import net.minecraft.server.packs.metadata.MetadataSectionType;

public record VillagerMetadataSection(Hat hat) {

    public enum Hat {
        NONE,
        PARTIAL,
        FULL
    }

    public static final MetadataSectionType<VillagerMetadataSection> TYPE = new MetadataSectionType<>("villager",
            (final JsonObject json) -> new VillagerMetadataSection(json.has("hat") ? Hat.valueOf(json.get("hat").getAsString().toUpperCase(Locale.ROOT)) : Hat.NONE));
}
