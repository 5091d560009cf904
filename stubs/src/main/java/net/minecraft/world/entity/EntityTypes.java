// Stand-in for the game's EntityTypes: the vanilla entity kinds the mod names, each the kind registered in EntityType.
package net.minecraft.world.entity;

public final class EntityTypes {
    /**
     * Each kind here is typed as EntityType<LivingEntity>, whereas the game types each constant by
     * its own entity class, such as Cow for COW.
     */
    public static final EntityType<LivingEntity> COW = EntityType.COW;
    public static final EntityType<LivingEntity> MOOSHROOM = EntityType.MOOSHROOM;
    public static final EntityType<LivingEntity> SHEEP = EntityType.SHEEP;
    public static final EntityType<LivingEntity> PIG = EntityType.PIG;
    public static final EntityType<LivingEntity> GOAT = EntityType.GOAT;
    public static final EntityType<LivingEntity> HORSE = EntityType.HORSE;
    public static final EntityType<LivingEntity> DONKEY = EntityType.DONKEY;
    public static final EntityType<LivingEntity> MULE = EntityType.MULE;
    public static final EntityType<LivingEntity> LLAMA = EntityType.LLAMA;
    public static final EntityType<LivingEntity> TRADER_LLAMA = EntityType.TRADER_LLAMA;
    public static final EntityType<LivingEntity> CAMEL = EntityType.CAMEL;
    public static final EntityType<LivingEntity> WOLF = EntityType.WOLF;
    public static final EntityType<LivingEntity> FOX = EntityType.FOX;
    public static final EntityType<LivingEntity> CAT = EntityType.CAT;
    public static final EntityType<LivingEntity> OCELOT = EntityType.OCELOT;
    public static final EntityType<LivingEntity> POLAR_BEAR = EntityType.POLAR_BEAR;
    public static final EntityType<LivingEntity> PANDA = EntityType.PANDA;
    public static final EntityType<LivingEntity> SNIFFER = EntityType.SNIFFER;
    public static final EntityType<LivingEntity> ARMADILLO = EntityType.ARMADILLO;
    public static final EntityType<LivingEntity> HOGLIN = EntityType.HOGLIN;
    public static final EntityType<LivingEntity> RAVAGER = EntityType.RAVAGER;

    private EntityTypes() {
    }
}
