// Stand-in for Cloth Config's SubCategoryBuilder: the rows of a folding group.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;

import net.minecraft.network.chat.Component;

public final class SubCategoryBuilder extends ArrayList<AbstractConfigListEntry<?>> {

    private final Component fieldName;

    public SubCategoryBuilder(final Component fieldName) {
        this.fieldName = fieldName;
    }

    public SubCategoryListEntry build() {
        return new SubCategoryListEntry(this.fieldName, this);
    }
}
