// Stand-in for the game's ResourceManager: the client's resource packs, searched from the top pack down.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager extends ResourceProvider {

    /// The namespaces any pack has assets in.
    Set<String> getNamespaces();

    /// The file from the top pack that has it.
    default Optional<Resource> getResource(final Identifier id) {
        final var stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.getLast());
    }

    /// The file from every pack that has it, bottom pack first.
    List<Resource> getResourceStack(Identifier id);

    /// The packs, bottom pack first.
    Stream<PackResources> listPacks();
}
