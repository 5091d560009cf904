// Stand-in for the game's ItemStack: an item in a slot; the empty stack holds air.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    private final Item item;

    public ItemStack(final Item item) {
        this.item = item;
    }

    public boolean is(final Item item) {
        return this.item == item;
    }

    public boolean isEmpty() {
        return this.item == Items.AIR;
    }
}
