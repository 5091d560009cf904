package org.belnedex.dsurround.gui.credits;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * Assembles the credits screen entries from the active packs. Resource packs are credited by a
 * root {@code CREDITS.md} (or a {@code credits.md} asset); other packs contribute one entry per
 * namespace from the {@code credits.md} asset, attributed to the mod by namespace.
 */
public final class CreditsFinder {

    /** Names checked, in order, at the root of a resource pack. */
    static final List<String> ROOT_FILES = List.of("CREDITS.md", "credits.md");

    /** Asset path, per namespace, used to ship credits content. */
    static final String ASSET_FILE = "credits.md";

    /** Id prefix that marks a pack of DEFAULT source as a resource pack. */
    static final String PLAYER_PACK_PREFIX = "file/";

    private CreditsFinder() {
    }

    public record CreditsEntry(Component name, String markdown) {
    }

    /**
     * @param leadEntry      optional entry inserted before everything else
     * @param packs          the packs to scan; iterated from last to first
     * @param namespaceNamer resolves a namespace to a mod name, or empty when no mod has it
     */
    public static List<CreditsEntry> find(final Optional<CreditsEntry> leadEntry,
                                          final List<PackResources> packs,
                                          final Function<String, Optional<String>> namespaceNamer) {
        final var entries = new ArrayList<CreditsEntry>();
        final var seen = new HashSet<String>();

        // Added first, so its text wins any duplicate check against pack entries.
        leadEntry.ifPresent(entry -> add(entries, seen, entry));

        // Packs are walked last to first; since duplicate text is dropped, the copy kept comes
        // from the pack later in the list.
        for (int i = packs.size() - 1; i >= 0; i--) {
            final var pack = packs.get(i);
            if (!isResourcePack(pack)) {
                // One entry per namespace, named after the owning mod when known.
                for (final var namespace : new TreeSet<>(pack.getNamespaces(PackType.CLIENT_RESOURCES))) {
                    // Falls back to the pack title when no mod claims the namespace.
                    final var name = namespaceNamer.apply(namespace)
                            .<Component>map(Component::literal)
                            .orElse(pack.location().title());
                    assetCredits(pack, namespace)
                            .ifPresent(markdown -> add(entries, seen, new CreditsEntry(name, markdown)));
                }
            } else {
                resourcePackCredits(pack)
                        .ifPresent(markdown -> add(entries, seen, new CreditsEntry(pack.location().title(), markdown)));
            }
        }

        return entries;
    }

    /**
     * SERVER and WORLD packs are resource packs, as are DEFAULT packs whose id starts with
     * {@link #PLAYER_PACK_PREFIX}.
     */
    static boolean isResourcePack(final PackResources pack) {
        final var location = pack.location();
        return location.source() == PackSource.SERVER
                || location.source() == PackSource.WORLD
                || (location.source() == PackSource.DEFAULT && location.id().startsWith(PLAYER_PACK_PREFIX));
    }

    /** Root credits files first, then the first {@code credits.md} asset found in any namespace. */
    private static Optional<String> resourcePackCredits(final PackResources pack) {
        for (final var name : ROOT_FILES) {
            final var markdown = read(safely(() -> pack.getRootResource(name)));
            if (markdown.isPresent()) {
                return markdown;
            }
        }

        for (final var namespace : new TreeSet<>(pack.getNamespaces(PackType.CLIENT_RESOURCES))) {
            final var markdown = assetCredits(pack, namespace);
            if (markdown.isPresent()) {
                return markdown;
            }
        }

        return Optional.empty();
    }

    /** Both resource packs and mods may use this as their credits file. */
    private static Optional<String> assetCredits(final PackResources pack, final String namespace) {
        // tryBuild gives null for a namespace that cannot form a valid identifier; that namespace
        // has no credits.
        final var id = Identifier.tryBuild(namespace, ASSET_FILE);
        return id == null ? Optional.empty() : read(safely(() -> pack.getResource(PackType.CLIENT_RESOURCES, id)));
    }

    private static void add(final List<CreditsEntry> entries, final Set<String> seen, final CreditsEntry entry) {
        // Skip entries whose normalized text duplicates one already added.
        final var key = entry.markdown().replace("\r\n", "\n").strip();
        if (seen.add(key)) {
            entries.add(entry);
        }
    }

    /**
     * Lookups may throw; a failing lookup counts as missing so one bad file does not sink the
     * whole credits list.
     */
    private static IoSupplier<InputStream> safely(final Supplier<IoSupplier<InputStream>> lookup) {
        try {
            return lookup.get();
        } catch (final RuntimeException e) {
            // Null is read as a missing file.
            return null;
        }
    }

    private static Optional<String> read(final IoSupplier<InputStream> source) {
        if (source == null) {
            return Optional.empty();
        }
        try (var stream = source.get()) {
            var text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            // A leading UTF-8 byte order mark is dropped so it does not show in the text or split
            // the duplicate check.
            if (text.startsWith("\uFEFF")) {
                text = text.substring(1);
            }
            // Blank files count as missing, so the next candidate file is tried.
            return text.isBlank() ? Optional.empty() : Optional.of(text);
        } catch (final Exception e) {
            return Optional.empty();
        }
    }
}
