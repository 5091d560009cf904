// Stand-in for the game's OptionInstance: one setting's value.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(final T value) {
        this.value = value;
    }

    public T get() {
        return this.value;
    }

    public void set(final T value) {
        this.value = value;
    }
}
