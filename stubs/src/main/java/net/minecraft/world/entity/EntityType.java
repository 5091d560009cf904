// Stand-in for the game's EntityType: a kind of entity, registered by id; here the vanilla kinds the tags name.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public final class EntityType<T extends Entity> {
    public static final EntityType<LivingEntity> CAT = register("cat");
    public static final EntityType<LivingEntity> CHICKEN = register("chicken");
    public static final EntityType<LivingEntity> COW = register("cow");
    public static final EntityType<LivingEntity> FOX = register("fox");
    public static final EntityType<LivingEntity> HORSE = register("horse");
    public static final EntityType<LivingEntity> IRON_GOLEM = register("iron_golem");
    public static final EntityType<LivingEntity> PARROT = register("parrot");
    public static final EntityType<LivingEntity> PIG = register("pig");
    public static final EntityType<LivingEntity> RABBIT = register("rabbit");
    public static final EntityType<LivingEntity> RAVAGER = register("ravager");
    public static final EntityType<LivingEntity> SHEEP = register("sheep");
    public static final EntityType<LivingEntity> SKELETON = register("skeleton");
    public static final EntityType<LivingEntity> VILLAGER = register("villager");
    public static final EntityType<LivingEntity> WOLF = register("wolf");
    public static final EntityType<LivingEntity> ZOMBIE = register("zombie");

    private EntityType() {
    }

    /**
     * Does nothing itself: calling it loads this class, which registers every entity type above.
     */
    public static void bootstrap() {
    }

    private static <T extends Entity> EntityType<T> register(final String name) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), new EntityType<>());
    }

    public boolean is(final TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.isInTag(tag, this);
    }

    @Override
    public String toString() {
        return "EntityType{" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "}";
    }
}
