// Stand-in for Cloth Config's value rows (toggles, selectors, number and text fields): a click moves the value on
// where it can (a toggle flips, a selector takes its next choice); typed fields keep their value.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class FieldListEntry<T> extends AbstractConfigListEntry<T> {

    private T value;
    private final UnaryOperator<T> onClick;
    private final Function<T, Component> nameProvider;
    private final Consumer<T> saveConsumer;

    public FieldListEntry(final Component fieldName, final T value, final UnaryOperator<T> onClick, final Function<T, Component> nameProvider, final Consumer<T> saveConsumer) {
        super(fieldName);
        this.value = value;
        this.onClick = onClick;
        this.nameProvider = nameProvider;
        this.saveConsumer = saveConsumer;
    }

    @Override
    public T getValue() {
        return this.value;
    }

    @Override
    public void save() {
        this.saveConsumer.accept(this.value);
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        this.value = this.onClick.apply(this.value);
        return true;
    }

    @Override
    protected String valueText(final T value) {
        return this.nameProvider.apply(value).getString();
    }
}
