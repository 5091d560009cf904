// Stand-in for the game's BuiltInRegistries: the registries filled at start; here the blocks.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        // Loading Blocks registers every block, so the registry is full whichever class is touched first.
        Blocks.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
