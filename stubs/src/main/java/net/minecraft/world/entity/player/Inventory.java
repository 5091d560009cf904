// Stand-in for the game's Inventory: here the hotbar, whose slots 0 to 8 the player selects from.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private static final int SELECTION_SIZE = 9;

    private final ItemStack[] items = new ItemStack[SELECTION_SIZE];

    public Inventory() {
        Arrays.fill(this.items, ItemStack.EMPTY);
    }

    public static int getSelectionSize() {
        return SELECTION_SIZE;
    }

    public ItemStack getItem(final int slot) {
        return this.items[slot];
    }

    /// Puts the stack in the first empty slot; false when none is.
    public boolean add(final ItemStack stack) {
        for (int i = 0; i < this.items.length; i++)
            if (this.items[i].isEmpty()) {
                this.items[i] = stack;
                return true;
            }
        return false;
    }
}
