// Stand-in for Cloth Config's ConfigEntryBuilder: starts the rows of a config screen.
package me.shedaniel.clothconfig2.api;

import java.util.List;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;

import net.minecraft.network.chat.Component;

public final class ConfigEntryBuilder {

    ConfigEntryBuilder() {
    }

    public FieldBuilder<Boolean> startBooleanToggle(final Component fieldName, final boolean value) {
        return new FieldBuilder<>(fieldName, value, flag -> !flag);
    }

    /**
     * In this stub, number and text fields take no typing and a click keeps their value, while
     * Cloth Config edits them as text.
     */
    public FieldBuilder<Integer> startIntField(final Component fieldName, final int value) {
        return new FieldBuilder<>(fieldName, value, number -> number);
    }

    public FieldBuilder<Double> startDoubleField(final Component fieldName, final double value) {
        return new FieldBuilder<>(fieldName, value, number -> number);
    }

    public FieldBuilder<String> startStrField(final Component fieldName, final String value) {
        return new FieldBuilder<>(fieldName, value, text -> text);
    }

    /// A click takes the next of the choices, after the last the first.
    public <T> FieldBuilder<T> startSelector(final Component fieldName, final T[] choices, final T value) {
        final var list = List.of(choices);
        return new FieldBuilder<>(fieldName, value, current -> list.get((list.indexOf(current) + 1) % list.size()));
    }

    public SubCategoryBuilder startSubCategory(final Component fieldName) {
        return new SubCategoryBuilder(fieldName);
    }
}
