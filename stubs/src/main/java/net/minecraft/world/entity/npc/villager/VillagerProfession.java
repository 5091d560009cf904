// Stand-in for the game's VillagerProfession: the professions, registered at start under their keys.
package net.minecraft.world.entity.npc.villager;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class VillagerProfession {
    public static final ResourceKey<VillagerProfession> NONE = ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace("none"));

    private static final List<String> NAMES = List.of("none", "armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman", "fletcher",
            "leatherworker", "librarian", "mason", "nitwit", "shepherd", "toolsmith", "weaponsmith");

    private VillagerProfession() {
    }

    /// Registers every profession; called once the registry exists.
    public static void bootstrap() {
        NAMES.forEach(name -> Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(name), new VillagerProfession()));
    }
}
