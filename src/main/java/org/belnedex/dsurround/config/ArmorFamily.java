package org.belnedex.dsurround.config;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import org.belnedex.dsurround.Constants;

/// The kinds of armour by the sound they make as their wearer walks; the items of each are listed in
/// `data/dsurround/tags/item/armor/<name>.json`.
public enum ArmorFamily {
    LEATHER("leather"),
    CHAIN("chain"),
    PLATE("plate");

    private final String name;
    private final TagKey<Item> tag;

    ArmorFamily(final String name) {
        this.name = name;
        this.tag = TagKey.create(Registries.ITEM, Constants.asId("armor/" + name));
    }

    public String getName() {
        return this.name;
    }

    public TagKey<Item> tag() {
        return this.tag;
    }
}
