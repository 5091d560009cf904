/*
 * Reads each namespace's sounds.json on reload into an immutable map of declared ids, which
 * answers factory lookups, and feeds the declared volume categories to the category and footstep
 * indexes. Volume scales and start actions come from the built-in sound defaults instead. Culling
 * keeps each culled sound's last start tick from one mayStart call to the next.
 */
package org.belnedex.dsurround.config.libraries.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ExtraCodecs;

import org.belnedex.dsurround.config.SoundConfigDefaults;
import org.belnedex.dsurround.config.data.SoundMetadataConfig;
import org.belnedex.dsurround.config.libraries.ISoundLibrary;
import org.belnedex.dsurround.eventing.IReloadEvent;
import org.belnedex.dsurround.lib.resources.ResourceUtilities;
import org.belnedex.dsurround.lib.system.ITickCount;
import org.belnedex.dsurround.sound.FootstepSounds;
import org.belnedex.dsurround.sound.ISoundFactory;
import org.belnedex.dsurround.sound.SoundFactory;
import org.belnedex.dsurround.sound.SoundMetadata;
import org.belnedex.dsurround.sound.VolumeCategories;
import org.belnedex.dsurround.sound.VolumeCategory;

/// The sounds declared in `sounds.json` of every namespace of the resource packs: an object from sound path to its
/// entry, `{"title": key, "subtitle": key, "volumeCategory": "footsteps", "credits": [{"name", "author", "website",
/// "license"}]}`, each member optional. The volume categories given there group the sounds for their sliders.
public final class SoundLibrary implements ISoundLibrary {

    private static final String FILE = "sounds.json";

    /// How many ticks after a culled sound starts a repeat of it is dropped.
    private static final long CULL_WINDOW = 20;

    /**
     * Supplies the current tick that cull windows are measured against.
     */
    private final ITickCount tickCount;
    /// The tick each culled sound last started on.
    private final Map<Identifier, Long> lastStarts = new HashMap<>();
    /**
     * Replaced as a whole map on each reload, so a lookup sees either the old or the new
     * declarations.
     */
    private volatile Map<Identifier, SoundMetadata> sounds = Map.of();

    public SoundLibrary(final ITickCount tickCount) {
        this.tickCount = tickCount;
        IReloadEvent.EVENT.register(this::reload);
    }

    @Override
    public Optional<ISoundFactory> getSoundFactory(final Identifier id) {
        // Only a declared id gets a factory, and each call wraps a freshly made event of that id.
        return this.sounds.containsKey(id) ? Optional.of(new SoundFactory(SoundEvent.createVariableRangeEvent(id))) : Optional.empty();
    }

    /// The sound's built-in scale; the category makes no difference to it.
    @Override
    public float getVolumeScale(final SoundSource category, final Identifier id) {
        // For example, a built-in scale of 80 gives 0.8.
        return SoundConfigDefaults.forSound(id).volumeScale() / 100F;
    }

    @Override
    public boolean mayStart(final Identifier id) {
        return switch (SoundConfigDefaults.forSound(id).action()) {
            case DEFAULT -> true;
            case BLOCK -> false;
            case CULL -> {
                final long now = this.tickCount.getTickCount();
                final Long last = this.lastStarts.get(id);
                // A refused start isn't recorded, so the window runs from the last allowed one: a
                // start at tick 100 drops repeats at 101 to 119 and lets one through at 120.
                if (last != null && now - last < CULL_WINDOW)
                    yield false;
                this.lastStarts.put(id, now);
                yield true;
            }
        };
    }

    private void reload(final ResourceUtilities resources, final IReloadEvent.Scope scope) {
        // The sounds are named by id, so new tags leave them as they are.
        if (scope == IReloadEvent.Scope.TAGS)
            return;
        final Map<Identifier, SoundMetadata> read = new HashMap<>();
        // Each key is a path in the file's own namespace, so "footstep/grass" in namespace
        // dsurround becomes dsurround:footstep/grass; a later file that names the same id replaces
        // the earlier entry.
        for (final var found : resources.findModResources(ExtraCodecs.JSON, FILE))
            for (final var entry : found.resourceContent().getAsJsonObject().entrySet())
                read.put(Identifier.fromNamespaceAndPath(found.namespace(), entry.getKey()), new SoundMetadata(config(entry.getValue().getAsJsonObject())));
        this.sounds = Map.copyOf(read);

        // Only sounds whose metadata yields a category go into the category map; the rest are left
        // out.
        final Map<Identifier, VolumeCategory> categories = new HashMap<>();
        read.forEach((id, metadata) -> {
            if (metadata.getVolumeCategory() != null)
                categories.put(id, metadata.getVolumeCategory());
        });
        VolumeCategories.rebuild(categories);
        // The footstep list is the subset of those ids whose category is FOOTSTEPS, built after
        // the category index from the same map.
        FootstepSounds.rebuild(categories.entrySet().stream().filter(e -> e.getValue() == VolumeCategory.FOOTSTEPS).map(Map.Entry::getKey).toList());
    }

    private static SoundMetadataConfig config(final JsonObject entry) {
        // Credits stay null when the entry has no credits member, unlike the empty list an empty
        // array gives; a credit missing its name, author or licence gets null there, while a
        // missing website stays an empty Optional.
        List<SoundMetadataConfig.CreditEntry> credits = null;
        if (entry.has("credits")) {
            credits = new ArrayList<>();
            for (final JsonElement credit : entry.getAsJsonArray("credits")) {
                final JsonObject fields = credit.getAsJsonObject();
                credits.add(new SoundMetadataConfig.CreditEntry(string(fields, "name").orElse(null), string(fields, "author").orElse(null),
                        string(fields, "website"), string(fields, "license").orElse(null)));
            }
        }
        return new SoundMetadataConfig(string(entry, "title"), string(entry, "subtitle"), string(entry, "volumeCategory"), credits);
    }

    private static Optional<String> string(final JsonObject fields, final String name) {
        return fields.has(name) ? Optional.of(fields.get(name).getAsString()) : Optional.empty();
    }
}
