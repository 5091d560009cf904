// Stand-in for the game's Item: a kind of item, registered by id.
package net.minecraft.world.item;

public class Item {
}
