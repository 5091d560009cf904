// Stand-in for the game's WidgetSprites: the sprite of a widget, by whether it is enabled and focused.
package net.minecraft.client.gui.components;

import net.minecraft.resources.Identifier;

public record WidgetSprites(Identifier enabled, Identifier disabled, Identifier enabledFocused, Identifier disabledFocused) {

    public WidgetSprites(final Identifier sprite, final Identifier focused) {
        this(sprite, sprite, focused, focused);
    }

    public Identifier get(final boolean enabled, final boolean focused) {
        return enabled ? (focused ? this.enabledFocused : this.enabled) : (focused ? this.disabledFocused : this.disabled);
    }
}
