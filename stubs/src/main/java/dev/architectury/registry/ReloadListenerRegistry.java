// Stand-in for Architectury's ReloadListenerRegistry: listeners the client calls after each resource reload.
package dev.architectury.registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class ReloadListenerRegistry {

    private static final List<ResourceManagerReloadListener> CLIENT = new CopyOnWriteArrayList<>();

    private ReloadListenerRegistry() {
    }

    public static void register(final PackType type, final ResourceManagerReloadListener listener) {
        if (type == PackType.CLIENT_RESOURCES)
            CLIENT.add(listener);
    }

    /// Called by the client once its resource packs have been reloaded.
    public static void reloaded(final ResourceManager resourceManager) {
        CLIENT.forEach(listener -> listener.onResourceManagerReload(resourceManager));
    }
}
