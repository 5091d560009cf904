// Stand-in for the game's BuiltInRegistries: the registries filled at start; here the blocks, fluids, entity types, items
// and mob effects.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<Fluid> FLUID = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT);
    public static final Registry<VillagerProfession> VILLAGER_PROFESSION = new Registry<>(Registries.VILLAGER_PROFESSION);

    static {
        // The fluids are registered here rather than by Fluids, whose values the blocks need while they register.
        Registry.register(FLUID, Identifier.withDefaultNamespace("empty"), Fluids.EMPTY);
        Registry.register(FLUID, Identifier.withDefaultNamespace("water"), Fluids.WATER);
        Registry.register(FLUID, Identifier.withDefaultNamespace("lava"), Fluids.LAVA);
        // Loading Blocks registers every block, so the registry is full whichever class is touched first; the same
        // for the entity types.
        Blocks.bootstrap();
        EntityType.bootstrap();
        Items.bootstrap();
        VillagerProfession.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
