// Stand-in for the game's Items: the vanilla items the mod asks about, each registered by id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item COMPASS = register("compass");
    public static final Item CLOCK = register("clock");

    private Items() {
    }

    /**
     * Does nothing itself: calling it loads this class, which registers every item above.
     */
    public static void bootstrap() {
    }

    private static Item register(final String name) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item());
    }
}
