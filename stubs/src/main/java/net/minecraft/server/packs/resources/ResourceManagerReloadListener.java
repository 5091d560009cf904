// Stand-in for the game's ResourceManagerReloadListener: told when the resource packs have been reloaded.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener {

    void onResourceManagerReload(ResourceManager resourceManager);
}
