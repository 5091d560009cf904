// Stand-in for the game's SynchedEntityData: an entity's values by accessor; a value never set is the accessor's default.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(final EntityDataAccessor<T> accessor) {
        return (T) this.values.getOrDefault(accessor, accessor.defaultValue());
    }
}
