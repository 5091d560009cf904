package org.belnedex.dsurround.effects.actors;

import java.io.IOException;
import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.metadata.animation.VillagerMetadataSection;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.lib.random.Randomizer;

/**
 * What the apparition wears: the villager type texture for its biome, an optional profession
 * texture, and whether the type's hat is drawn. A type without a texture falls back to plains; a
 * profession without a texture is left off.
 * <p>
 * The profession is picked from the registry sorted by id, so every client picks the same one for a
 * given seed.
 */
public record ApparitionLook(Identifier type, @Nullable Identifier profession, boolean typeHat) {

    public static final Identifier BASE = Identifier.withDefaultNamespace("textures/entity/villager/villager.png");
    /**
     * The type texture used when a type has none of its own.
     */
    static final Identifier PLAINS = texture("type", VillagerType.PLAINS);
    /**
     * Plains type, no profession, type hat drawn; built without consulting any resources.
     */
    public static final ApparitionLook PLAIN = new ApparitionLook(PLAINS, null, true);

    /**
     * Keeps the profession draw apart from other generators on the same seed.
     */
    private static final long SALT = 0x70726f66L;

    public static ApparitionLook of(final Level level, final Biome biome, final long seed) {
        final var resources = Minecraft.getInstance().getResourceManager();
        // byBiome takes a holder, so the biome is wrapped through the level's registry.
        final Holder<Biome> holder = level.registryAccess().lookupOrThrow(Registries.BIOME).wrapAsHolder(biome);

        // The type follows the biome; the profession follows the seed alone.
        return of(resources, VillagerType.byBiome(holder), profession(seed));
    }

    /**
     * Resolved against the resources the game will draw from, so the hat metadata is read from the
     * texture that is actually drawn.
     */
    static ApparitionLook of(final ResourceProvider resources, final ResourceKey<VillagerType> typeKey,
                             final ResourceKey<VillagerProfession> professionKey) {
        var type = texture("type", typeKey);
        var typeResource = resources.getResource(type).orElse(null);
        if (typeResource == null) {
            // No texture for this type: draw the plains villager.
            type = PLAINS;
            // Plains may be missing too; typeResource then stays null and its hat reads as NONE.
            typeResource = resources.getResource(type).orElse(null);
        }

        Identifier profession = null;
        var professionHat = VillagerMetadataSection.Hat.NONE;
        // No overlay for NONE; the profession hat stays NONE, so the type hat is drawn.
        if (!professionKey.equals(VillagerProfession.NONE)) {
            // A profession with no texture is left off.
            final var id = texture("profession", professionKey);
            final var resource = resources.getResource(id).orElse(null);
            if (resource != null) {
                profession = id;
                professionHat = hat(resource);
            }
        }

        return new ApparitionLook(type, profession, typeHatShows(hat(typeResource), professionHat));
    }

    /**
     * A profession picked for a seed from the registry, sorted by id so that every client agrees.
     * {@link VillagerProfession#NONE} when the registry is empty.
     */
    static ResourceKey<VillagerProfession> profession(final long seed) {
        // Sorting by id makes the index independent of registration order.
        final var professions = BuiltInRegistries.VILLAGER_PROFESSION.registryKeySet().stream()
                .sorted(Comparator.comparing(ResourceKey::identifier)).toList();
        if (professions.isEmpty()) {
            return VillagerProfession.NONE;
        }

        // If NONE is registered it can be drawn, and then no overlay is shown.
        return professions.get(Randomizer.create(seed ^ SALT).nextInt(professions.size()));
    }

    /**
     * Whether the type's hat is drawn: always under a profession without headwear, under partial
     * headwear unless the type's hat is full, never under full headwear.
     */
    static boolean typeHatShows(final VillagerMetadataSection.Hat type, final VillagerMetadataSection.Hat profession) {
        // Profession NONE: shown. PARTIAL: shown unless the type's hat is FULL. FULL: never.
        return profession == VillagerMetadataSection.Hat.NONE
                || (profession == VillagerMetadataSection.Hat.PARTIAL && type != VillagerMetadataSection.Hat.FULL);
    }

    /**
     * The texture for a key: textures/entity/villager/{kind}/{path}.png, under the key's namespace.
     */
    static Identifier texture(final String kind, final ResourceKey<?> key) {
        // minecraft:desert under "type" gives minecraft:textures/entity/villager/type/desert.png.
        return key.identifier().withPath(path -> "textures/entity/villager/" + kind + "/" + path + ".png");
    }

    /**
     * The hat metadata of a texture; NONE when the resource or its metadata is missing or unreadable.
     */
    private static VillagerMetadataSection.Hat hat(@Nullable final Resource resource) {
        if (resource == null) {
            return VillagerMetadataSection.Hat.NONE;
        }

        try {
            // A texture without the villager section reads as NONE.
            return resource.metadata().getSection(VillagerMetadataSection.TYPE)
                    .map(VillagerMetadataSection::hat).orElse(VillagerMetadataSection.Hat.NONE);
        } catch (final IOException ignored) {
            return VillagerMetadataSection.Hat.NONE;
        }
    }

    @Nullable
    public Identifier profession() {
        return this.profession;
    }
}
