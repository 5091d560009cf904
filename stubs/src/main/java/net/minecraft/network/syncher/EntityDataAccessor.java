// Stand-in for the game's EntityDataAccessor: the key of one value of an entity's synced data, with its default.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T> {
    private final T defaultValue;

    public EntityDataAccessor(final T defaultValue) {
        this.defaultValue = defaultValue;
    }

    T defaultValue() {
        return this.defaultValue;
    }
}
