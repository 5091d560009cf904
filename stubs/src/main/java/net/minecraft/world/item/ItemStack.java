// Stand-in for the game's ItemStack: an item held or worn; here always one of it, or none (the empty stack holds air).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(final Item item) {
        this.item = item;
    }

    public Item getItem() {
        return this.item;
    }

    public boolean is(final Item item) {
        return this.item == item;
    }

    public boolean isEmpty() {
        return this.item == Items.AIR;
    }

    public boolean is(final TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.isInTag(tag, this.item);
    }
}
