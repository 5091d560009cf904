/*
 * Ties each sound volume category to a lowercase lookup name, a camelCase property name, and a
 * getter/setter pair over Configuration.CategoryVolumes. Callers can then read or write a
 * category's percent without switching on the constant.
 */
package org.belnedex.dsurround.sound;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.Configuration;

public enum VolumeCategory {

    FOOTSTEPS(
        "footsteps",
        "footsteps",
        volumes -> volumes.footsteps,
        (volumes, value) -> volumes.footsteps = value
    ),
    BIOMES(
        "biomes",
        "biomes",
        volumes -> volumes.biomes,
        (volumes, value) -> volumes.biomes = value
    ),
    ANIMALS(
        "animals",
        "animals",
        volumes -> volumes.animals,
        (volumes, value) -> volumes.animals = value
    ),
    /**
     * The lookup name is snake_case while the property matches the camelCase field and the
     * translation-key suffix.
     */
    BLOCK_AMBIENCE(
        "block_ambience",
        "blockAmbience",
        volumes -> volumes.blockAmbience,
        (volumes, value) -> volumes.blockAmbience = value
    );

    private final String name;
    private final String property;
    private final java.util.function.ToIntFunction<Configuration.CategoryVolumes> percent;
    private final java.util.function.ObjIntConsumer<Configuration.CategoryVolumes> setter;

    VolumeCategory(
        String name,
        String property,
        java.util.function.ToIntFunction<Configuration.CategoryVolumes> percent,
        java.util.function.ObjIntConsumer<Configuration.CategoryVolumes> setter
    ) {
        this.name = name;
        this.property = property;
        this.percent = percent;
        this.setter = setter;
    }

    public String getName() {
        return this.name;
    }

    public int percent(Configuration.CategoryVolumes volumes) {
        return this.percent.applyAsInt(volumes);
    }

    /**
     * The value is stored as given, with no range check here.
     */
    public void setPercent(Configuration.CategoryVolumes volumes, int value) {
        this.setter.accept(volumes, value);
    }

    /**
     * For example, BLOCK_AMBIENCE yields
     * "dsurround.config.soundOptions.categoryVolumes.blockAmbience".
     */
    public String translationKey() {
        return "dsurround.config.soundOptions.categoryVolumes." + this.property;
    }

    @Nullable
    public static VolumeCategory byName(String name) {
        // Lowercasing with the root locale lets "FOOTSTEPS" match regardless of the default
        // locale; a null name throws NullPointerException.
        final String wanted = name.toLowerCase(java.util.Locale.ROOT);
        for (final VolumeCategory category : values()) {
            if (category.name.equals(wanted)) {
                return category;
            }
        }
        // This is reached when nothing matches, e.g. "blockAmbience" lowercases to
        // "blockambience", which no snake_case name equals.
        return null;
    }
}
