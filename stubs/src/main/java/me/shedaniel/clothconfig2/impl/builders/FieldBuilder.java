// Stand-in for Cloth Config's field builders: a row's saving action and how its value is named.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.FieldListEntry;

import net.minecraft.network.chat.Component;

public final class FieldBuilder<T> {

    private final Component fieldName;
    private final T value;
    private final UnaryOperator<T> onClick;
    private Function<T, Component> nameProvider = value -> Component.literal(String.valueOf(value));
    private Consumer<T> saveConsumer = value -> {
    };

    /**
     * The click function belongs to this stub alone; Cloth Config's field builders take no such
     * function.
     */
    public FieldBuilder(final Component fieldName, final T value, final UnaryOperator<T> onClick) {
        this.fieldName = fieldName;
        this.value = value;
        this.onClick = onClick;
    }

    public FieldBuilder<T> setNameProvider(final Function<T, Component> nameProvider) {
        this.nameProvider = nameProvider;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(final Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public AbstractConfigListEntry<T> build() {
        return new FieldListEntry<>(this.fieldName, this.value, this.onClick, this.nameProvider, this.saveConsumer);
    }
}
