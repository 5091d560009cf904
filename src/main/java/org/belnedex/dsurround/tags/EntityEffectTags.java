/*
 * Declares the entity-type tag keys that pick the size and shape of a creature's footprints. Each
 * key is built by one private helper in the entity-type registry, so it matches entity types, not
 * individual entities.
 */
package org.belnedex.dsurround.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

import org.belnedex.dsurround.Constants;

/// The mod's entity type tags: the size and shape of a creature's footprints. The types of each are listed in
/// `data/dsurround/tags/entity_type/<name>.json`.
public final class EntityEffectTags {

    /**
     * Size (large, small, tiny) and shape (square, paw, hoof, bird) are separate keys. A type
     * matches one only if that tag's data file lists it.
     */
    public static final TagKey<EntityType<?>> FOOTPRINTS_LARGE = of("footprints_large");
    public static final TagKey<EntityType<?>> FOOTPRINTS_SMALL = of("footprints_small");
    public static final TagKey<EntityType<?>> FOOTPRINTS_TINY = of("footprints_tiny");
    public static final TagKey<EntityType<?>> FOOTPRINTS_SQUARE = of("footprints_square");
    public static final TagKey<EntityType<?>> FOOTPRINTS_PAW = of("footprints_paw");
    public static final TagKey<EntityType<?>> FOOTPRINTS_HOOF = of("footprints_hoof");
    public static final TagKey<EntityType<?>> FOOTPRINTS_BIRD = of("footprints_bird");

    private EntityEffectTags() {
    }

    /**
     * Every key goes through Constants.asId, so all of them share the mod's id scheme.
     */
    private static TagKey<EntityType<?>> of(final String name) {
        return TagKey.create(Registries.ENTITY_TYPE, Constants.asId(name));
    }
}
