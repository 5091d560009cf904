// Stand-in for Cloth Config's ConfigCategory: the rows of one category of a config screen.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

public final class ConfigCategory {

    final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

    ConfigCategory() {
    }

    public ConfigCategory addEntry(final AbstractConfigListEntry<?> entry) {
        this.entries.add(entry);
        return this;
    }
}
