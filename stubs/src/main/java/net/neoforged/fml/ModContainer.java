// Stand-in for NeoForge's ModContainer: a loaded mod and the extension points it registered.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class ModContainer {

    private final String modId;
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(final String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return this.modId;
    }

    /**
     * Any class can be a key here, while NeoForge accepts only IExtensionPoint types.
     */
    public <T> void registerExtensionPoint(final Class<T> point, final T extension) {
        this.extensions.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(final Class<T> point) {
        return Optional.ofNullable(point.cast(this.extensions.get(point)));
    }
}
