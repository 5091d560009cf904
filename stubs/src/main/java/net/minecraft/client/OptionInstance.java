// Stand-in for the game's option: one setting's value.
package net.minecraft.client;

public final class OptionInstance<T> {

    private final T value;

    public OptionInstance(final T value) {
        this.value = value;
    }

    public T get() {
        return this.value;
    }
}
