package org.belnedex.dsurround.config.libraries.impl;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.biome.Biome;

import org.belnedex.dsurround.config.BiomeTrait;
import org.belnedex.dsurround.config.biome.BiomeInfo;
import org.belnedex.dsurround.config.biome.biometraits.BiomeTraits;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.eventing.IReloadEvent;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.resources.ResourceUtilities;

/// The biome configuration, read from `biomes.json` in every namespace of the resource packs: an object from biome
/// id to `{"traits": ["DESERT", "SANDY"], "groundFog": 0.5}`, each member optional. A later file replaces what an
/// earlier one said of a biome. To the traits listed, a biome adds those of its climate: COLD where its base
/// temperature is low, SNOWY where snow falls at the sea level, DRY where its downfall is low.
public final class BiomeLibrary implements IBiomeLibrary {

    private static final String FILE = "biomes.json";
    /// Below this base temperature a biome is cold.
    private static final float COLD_TEMPERATURE = 0.3F;
    /// Below this downfall a biome is dry.
    private static final float DRY_DOWNFALL = 0.2F;

    private volatile Map<Identifier, JsonObject> configured = Map.of();
    /// Built on first use; a biome is known by id only in a level, so every reload, and so every join, starts over.
    private final Map<Biome, BiomeInfo> infos = new ConcurrentHashMap<>();

    public BiomeLibrary() {
        IReloadEvent.EVENT.register(this::reload);
    }

    @Override
    public BiomeInfo getBiomeInfo(final Biome biome) {
        return this.infos.computeIfAbsent(biome, this::build);
    }

    private BiomeInfo build(final Biome biome) {
        final var id = GameUtils.getWorld().map(level -> level.registryAccess().lookupOrThrow(Registries.BIOME).getKey(biome));
        final JsonObject entry = id.map(this.configured::get).orElseGet(JsonObject::new);
        final Set<BiomeTrait> traits = EnumSet.noneOf(BiomeTrait.class);
        if (entry.has("traits"))
            entry.getAsJsonArray("traits").forEach(trait -> traits.add(BiomeTrait.valueOf(trait.getAsString())));
        if (biome.getBaseTemperature() < COLD_TEMPERATURE)
            traits.add(BiomeTrait.COLD);
        // At the sea level the biome's base temperature holds.
        if (biome.getPrecipitationAt(BlockPos.ZERO, 0) == Biome.Precipitation.SNOW)
            traits.add(BiomeTrait.SNOWY);
        if (biome.getDownfall() < DRY_DOWNFALL)
            traits.add(BiomeTrait.DRY);
        final float fog = entry.has("groundFog") ? entry.get("groundFog").getAsFloat() : 0.0F;
        return new BiomeInfo(new BiomeTraits(traits), biome.getDownfall(), new BiomeInfo.GroundFog(fog));
    }

    private void reload(final ResourceUtilities resources, final IReloadEvent.Scope scope) {
        if (scope != IReloadEvent.Scope.TAGS) {
            final Map<Identifier, JsonObject> read = new HashMap<>();
            for (final var found : resources.findModResources(ExtraCodecs.JSON, FILE))
                for (final var entry : found.resourceContent().getAsJsonObject().entrySet())
                    read.put(Identifier.parse(entry.getKey()), entry.getValue().getAsJsonObject());
            this.configured = Map.copyOf(read);
        }
        this.infos.clear();
    }
}
