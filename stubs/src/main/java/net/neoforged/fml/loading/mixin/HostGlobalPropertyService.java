// Part of the loader's stand-in: Mixin's global property blackboard for the java agent host, a map keyed by name.
package net.neoforged.fml.loading.mixin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/** Keys compare by name, since Mixin resolves a key again on every access. */
public class HostGlobalPropertyService implements IGlobalPropertyService {
    record Key(String name) implements IPropertyKey {}

    private final Map<Key, Object> properties = Collections.synchronizedMap(new HashMap<>());

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key) {
        return (T) properties.get((Key) key);
    }

    @Override
    public void setProperty(IPropertyKey key, Object value) {
        properties.put((Key) key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) properties.getOrDefault((Key) key, defaultValue);
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = properties.get((Key) key);
        return value != null ? value.toString() : defaultValue;
    }
}
