package org.belnedex.dsurround.gui.config;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.belnedex.dsurround.gui.credits.CreditsScreen;

/// A row of the config screen without a value: clicking it opens the credits, which go back to the config screen.
final class CreditsEntry extends AbstractConfigListEntry<Object> {

    CreditsEntry() {
        super(Component.translatable("dsurround.text.config.credits.title"));
    }

    @Override
    public @Nullable Object getValue() {
        return null;
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        CreditsScreen.open(getConfigScreen());
        return true;
    }
}
