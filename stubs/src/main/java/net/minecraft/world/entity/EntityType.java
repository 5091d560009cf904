// Stand-in for the game's EntityType: a kind of entity, registered by id, with its size and eye height and how to make
// one; here the player, the vanilla kinds the tags and the mod name, and the oak boat.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = register("player", null, 0.6F, 1.8F, 1.62F);
    /**
     * Most kinds here, the cat among them, are built as a plain Mob or Monster and typed as
     * LivingEntity, whereas the game builds each with its own class, such as a Cat or a Zombie;
     * here only the horse, the boat and the bolt get a class of their own.
     */
    public static final EntityType<LivingEntity> CAT = register("cat", Mob::new, 0.6F, 0.7F, 0.35F);
    public static final EntityType<LivingEntity> CHICKEN = register("chicken", Mob::new, 0.4F, 0.7F, 0.644F);
    public static final EntityType<LivingEntity> COW = register("cow", Mob::new, 0.9F, 1.4F, 1.3F);
    public static final EntityType<LivingEntity> FOX = register("fox", Mob::new, 0.6F, 0.7F, 0.4F);
    public static final EntityType<LivingEntity> HORSE = register("horse", Horse::new, 1.4F, 1.6F, 1.52F);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, 0.0F, 0.0F, 0.0F);
    public static final EntityType<LivingEntity> IRON_GOLEM = register("iron_golem", Mob::new, 1.4F, 2.7F, 2.3F);
    public static final EntityType<AbstractBoat> OAK_BOAT = register("oak_boat", AbstractBoat::new, 1.375F, 0.5625F, 0.5625F);
    public static final EntityType<LivingEntity> PARROT = register("parrot", Mob::new, 0.5F, 0.9F, 0.54F);
    public static final EntityType<LivingEntity> PIG = register("pig", Mob::new, 0.9F, 0.9F, 0.765F);
    public static final EntityType<LivingEntity> RABBIT = register("rabbit", Mob::new, 0.4F, 0.5F, 0.425F);
    public static final EntityType<LivingEntity> RAVAGER = register("ravager", Monster::new, 1.95F, 2.2F, 2.1F);
    public static final EntityType<LivingEntity> SHEEP = register("sheep", Mob::new, 0.9F, 1.3F, 1.235F);
    public static final EntityType<LivingEntity> SKELETON = register("skeleton", Monster::new, 0.6F, 1.99F, 1.74F);
    public static final EntityType<LivingEntity> VILLAGER = register("villager", Mob::new, 0.6F, 1.95F, 1.62F);
    public static final EntityType<LivingEntity> WOLF = register("wolf", Mob::new, 0.6F, 0.85F, 0.68F);
    public static final EntityType<LivingEntity> ZOMBIE = register("zombie", Monster::new, 0.6F, 1.95F, 1.74F);
    public static final EntityType<LivingEntity> MOOSHROOM = register("mooshroom", Mob::new, 0.9F, 1.4F, 1.3F);
    public static final EntityType<LivingEntity> GOAT = register("goat", Mob::new, 0.9F, 1.3F, 1.1F);
    public static final EntityType<LivingEntity> DONKEY = register("donkey", Mob::new, 1.4F, 1.5F, 1.43F);
    public static final EntityType<LivingEntity> MULE = register("mule", Mob::new, 1.4F, 1.6F, 1.52F);
    public static final EntityType<LivingEntity> LLAMA = register("llama", Mob::new, 0.9F, 1.87F, 1.78F);
    public static final EntityType<LivingEntity> TRADER_LLAMA = register("trader_llama", Mob::new, 0.9F, 1.87F, 1.78F);
    public static final EntityType<LivingEntity> CAMEL = register("camel", Mob::new, 1.7F, 2.375F, 2.275F);
    public static final EntityType<LivingEntity> OCELOT = register("ocelot", Mob::new, 0.6F, 0.7F, 0.35F);
    public static final EntityType<LivingEntity> POLAR_BEAR = register("polar_bear", Mob::new, 1.4F, 1.4F, 1.19F);
    public static final EntityType<LivingEntity> PANDA = register("panda", Mob::new, 1.3F, 1.25F, 1.06F);
    public static final EntityType<LivingEntity> SNIFFER = register("sniffer", Mob::new, 1.9F, 1.75F, 1.05F);
    public static final EntityType<LivingEntity> ARMADILLO = register("armadillo", Mob::new, 0.7F, 0.65F, 0.26F);
    public static final EntityType<LivingEntity> HOGLIN = register("hoglin", Monster::new, 1.4F, 1.4F, 1.19F);

    @Nullable
    private final Factory<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;

    private EntityType(@Nullable final Factory<T> factory, final float width, final float height, final float eyeHeight) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    /**
     * Does nothing itself: calling it loads this class, which registers every entity type above.
     */
    public static void bootstrap() {
    }

    private static <T extends Entity> EntityType<T> register(final String name, @Nullable final Factory<T> factory,
                                                            final float width, final float height, final float eyeHeight) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name), new EntityType<>(factory, width, height, eyeHeight));
    }

    public boolean is(final TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.isInTag(tag, this);
    }

    /// A new entity of this kind in the level, or null for a kind the host doesn't make (the player).
    @Nullable
    public T create(final Level level) {
        return this.factory == null ? null : this.factory.create(this, level);
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public float getEyeHeight() {
        return this.eyeHeight;
    }

    /// The translation key of the kind's name: `entity.<namespace>.<path>`.
    public String getDescriptionId() {
        final var id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public String toString() {
        return "EntityType{" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "}";
    }

    /// Makes an entity of a kind.
    public interface Factory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
