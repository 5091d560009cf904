package org.belnedex.dsurround.config.libraries.impl;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.biome.Biome;

import org.belnedex.dsurround.config.ActorEntry;
import org.belnedex.dsurround.config.ActorKind;
import org.belnedex.dsurround.config.BiomeTrait;
import org.belnedex.dsurround.config.biome.BiomeInfo;
import org.belnedex.dsurround.config.biome.biometraits.BiomeTraits;
import org.belnedex.dsurround.config.data.ActorConfig;
import org.belnedex.dsurround.config.libraries.IBiomeLibrary;
import org.belnedex.dsurround.eventing.IReloadEvent;
import org.belnedex.dsurround.lib.GameUtils;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.resources.ResourceUtilities;
import org.belnedex.dsurround.lib.scripting.Script;
import org.belnedex.dsurround.lib.scripting.ScriptDefinitions;
import org.belnedex.dsurround.lib.scripting.engine.ScriptEngine;
import org.belnedex.dsurround.lib.scripting.engine.ScriptException;
import org.belnedex.dsurround.runtime.IConditionEvaluator;

/// The biome configuration, read from `biomes.json` in every namespace of the resource packs: an object from biome
/// id, or from a selector script over the biome (`biome.id`, `biome.temperature`, `biome.downfall` and the biome
/// functions of `scripts.json`), to `{"traits": ["DESERT", "SANDY"], "groundFog": 0.5, "actors": {"dsurround:wisp":
/// {"chance": "0.3", "conditions": "def.isNight()"}}}`, each member optional. Every selector that holds for a biome
/// applies, in file order, then the biome's own entry; later ones add traits and actors and replace the fog and
/// any actor named again. To the traits listed, a biome adds those of its climate: COLD where its base temperature
/// is low, SNOWY where snow falls at the sea level, DRY where its downfall is low.
public final class BiomeLibrary implements IBiomeLibrary {

    private static final String FILE = "biomes.json";
    /// Below this base temperature a biome is cold.
    private static final float COLD_TEMPERATURE = 0.3F;
    /// Below this downfall a biome is dry.
    private static final float DRY_DOWNFALL = 0.2F;

    private volatile Map<Identifier, JsonObject> configured = Map.of();
    private volatile List<Map.Entry<String, JsonObject>> selectors = List.of();
    /// Built on first use; a biome is known by id only in a level, so every reload, and so every join, starts over.
    private final Map<Biome, BiomeInfo> infos = new ConcurrentHashMap<>();
    private final IConditionEvaluator conditions;
    private final IModLog logger;
    /// Selectors run on this engine, whose biome variables read the biome being built.
    private final ScriptEngine engine = new ScriptEngine();
    private Biome current;
    private Identifier currentId;

    public BiomeLibrary(final IConditionEvaluator conditions, final IModLog logger) {
        this.conditions = conditions;
        this.logger = logger;
        this.engine.define("biome.id", (Supplier<Object>) () -> String.valueOf(this.currentId));
        this.engine.define("biome.temperature", (Supplier<Object>) () -> this.current.getBaseTemperature());
        this.engine.define("biome.downfall", (Supplier<Object>) () -> this.current.getDownfall());
        IReloadEvent.EVENT.register(this::reload);
    }

    @Override
    public void defineScripts(final ScriptDefinitions definitions, final Consumer<String> problems) {
        definitions.defineIn(this.engine, ScriptDefinitions.Section.BIOME, problems);
        this.infos.clear();
    }

    @Override
    public BiomeInfo getBiomeInfo(final Biome biome) {
        return this.infos.computeIfAbsent(biome, this::build);
    }

    private synchronized BiomeInfo build(final Biome biome) {
        final var id = GameUtils.getWorld().map(level -> level.registryAccess().lookupOrThrow(Registries.BIOME).getKey(biome));
        this.current = biome;
        this.currentId = id.orElse(null);
        final List<JsonObject> entries = new ArrayList<>();
        for (final var selector : this.selectors)
            if (selects(selector.getKey()))
                entries.add(selector.getValue());
        id.map(this.configured::get).ifPresent(entries::add);

        final Set<BiomeTrait> traits = EnumSet.noneOf(BiomeTrait.class);
        final Map<ActorKind, ActorEntry> actors = new EnumMap<>(ActorKind.class);
        float fog = 0.0F;
        for (final var entry : entries) {
            if (entry.has("traits"))
                entry.getAsJsonArray("traits").forEach(trait -> {
                    try {
                        traits.add(BiomeTrait.valueOf(trait.getAsString()));
                    } catch (final IllegalArgumentException e) {
                        this.logger.warn("Biome trait left out: %s", trait.getAsString());
                    }
                });
            if (entry.has("groundFog"))
                fog = entry.get("groundFog").getAsFloat();
            if (entry.has("actors"))
                for (final var actor : entry.getAsJsonObject("actors").entrySet()) {
                    final var kind = ActorKind.byId(Identifier.parse(actor.getKey()));
                    final var config = actor.getValue().getAsJsonObject();
                    final var when = config.has("conditions") ? new Script(config.get("conditions").getAsString()) : Script.TRUE;
                    if (kind != null)
                        actors.put(kind, new ActorEntry(kind, new ActorConfig(when, new Script(config.get("chance").getAsString())), this.conditions));
                }
        }
        if (biome.getBaseTemperature() < COLD_TEMPERATURE)
            traits.add(BiomeTrait.COLD);
        // At the sea level the biome's base temperature holds.
        if (biome.getPrecipitationAt(BlockPos.ZERO, 0) == Biome.Precipitation.SNOW)
            traits.add(BiomeTrait.SNOWY);
        if (biome.getDownfall() < DRY_DOWNFALL)
            traits.add(BiomeTrait.DRY);
        return new BiomeInfo(new BiomeTraits(traits), biome.getDownfall(), new BiomeInfo.GroundFog(fog), Map.copyOf(actors));
    }

    /// Whether a selector holds for the biome being built; one that fails is logged and holds for none.
    private boolean selects(final String selector) {
        try {
            return Boolean.TRUE.equals(this.engine.compile(selector).eval());
        } catch (final ScriptException e) {
            this.logger.warn("Biome selector left out: %s", e.getMessageForLogging(selector));
            return false;
        }
    }

    private void reload(final ResourceUtilities resources, final IReloadEvent.Scope scope) {
        if (scope != IReloadEvent.Scope.TAGS) {
            final Map<Identifier, JsonObject> read = new HashMap<>();
            final List<Map.Entry<String, JsonObject>> selectors = new ArrayList<>();
            for (final var found : resources.findModResources(ExtraCodecs.JSON, FILE))
                for (final var entry : found.resourceContent().getAsJsonObject().entrySet()) {
                    // A key that isn't an id is a selector.
                    final var id = Identifier.tryParse(entry.getKey());
                    if (id != null)
                        read.put(id, entry.getValue().getAsJsonObject());
                    else
                        selectors.add(Map.entry(entry.getKey(), entry.getValue().getAsJsonObject()));
                }
            this.configured = Map.copyOf(read);
            this.selectors = List.copyOf(selectors);
        }
        this.infos.clear();
    }
}
