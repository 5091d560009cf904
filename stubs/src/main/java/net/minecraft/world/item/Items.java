// Stand-in for the game's Items: the vanilla items the mod asks about, each registered by id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item LEATHER_HELMET = register("leather_helmet");
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate");
    public static final Item LEATHER_LEGGINGS = register("leather_leggings");
    public static final Item LEATHER_BOOTS = register("leather_boots");
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet");
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate");
    public static final Item CHAINMAIL_LEGGINGS = register("chainmail_leggings");
    public static final Item CHAINMAIL_BOOTS = register("chainmail_boots");
    public static final Item IRON_HELMET = register("iron_helmet");
    public static final Item IRON_CHESTPLATE = register("iron_chestplate");
    public static final Item IRON_LEGGINGS = register("iron_leggings");
    public static final Item IRON_BOOTS = register("iron_boots");
    public static final Item COMPASS = register("compass");
    public static final Item CLOCK = register("clock");

    private Items() {
    }

    /**
     * Does nothing itself: calling it loads this class, which registers every item above.
     */
    public static void bootstrap() {
    }

    /**
     * Each item here is a bare Item with no properties, whereas the game gives the armour pieces
     * durability and a slot to be worn in.
     */
    private static Item register(final String name) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item());
    }
}
